/*
 * Holder of the SDK start-up settings, filled through the nested Builder and read through getters.
 * build hands the builder to the private constructor, which copies the three strings and parses
 * the URL settings text into a JSONObject once.
 */
package com.yh.sdk.intl.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class InitOptions {
    private final String mAppId;
    private final String mAppKey;
    private final String mLocale;
    private JSONObject mUrlsJson;

    private InitOptions(Builder builder) {
        mAppId = builder.appId;
        mAppKey = builder.appKey;
        mLocale = builder.locale;
        // Text that is not a valid JSON object gives an empty JSONObject instead of an exception,
        // so a built instance never holds a null here and opt lookups on it just return their
        // defaults.
        try {
            mUrlsJson = new JSONObject(builder.urlsJson);
        } catch (JSONException ignore) {
            mUrlsJson = new JSONObject();
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getLocale() {
        return mLocale;
    }

    /**
     * Returns the held object itself, so changes made through it show in later calls.
     */
    public JSONObject getUrlsJson() {
        return mUrlsJson;
    }

    public static class Builder {
        private String appId;
        private String appKey;
        private String locale;
        private String urlsJson;

        public Builder() {
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder locale(String locale) {
            this.locale = locale;
            return this;
        }

        public Builder urlsJson(String urlsJson) {
            this.urlsJson = urlsJson;
            return this;
        }

        public InitOptions build() {
            return new InitOptions(this);
        }
    }
}
