/*
 * Event carrying an event name, log type, source type, attributes and client session on top of
 * Event's log id and time. It is built with its own Builder, and AwsSQLiteCacheImpl creates it
 * from table rows. toJsonObject writes it out under the same key names as the SQLite columns, with
 * the attributes nested as a JSON string.
 */
package com.yh.sdk.intl.analytics.entity;

import com.yh.sdk.intl.analytics.constant.Constants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OldEvent extends Event {
    private String mEventName;
    private String mLogType;
    private String mSourceType;
    private Map<String, Object> mAttributes;

    private String mClientSession;

    /**
     * The source type is always the default constant. The builder's sourceType field holds the
     * same value, but it is never read here.
     */
    private OldEvent(Builder builder) {
        super(builder);
        this.mEventName = builder.eventName;
        this.mLogType = builder.logType;
        this.mSourceType = Constants.DEFAULT_SOURCE_TYPE;
        this.mAttributes = builder.attributes;
        this.mClientSession = builder.clientSession;
    }

    @Override
    public String getLogId() {
        return mLogId;
    }

    @Override
    public long getLogTime() {
        return mLogTime;
    }

    public String getLogType() {
        return mLogType;
    }

    public String getSourceType() {
        return mSourceType;
    }

    public String getEventName() {
        return mEventName;
    }

    public Map<String, Object> getAttributes() {
        return mAttributes;
    }

    /**
     * Null attributes give an empty string, not "{}". Otherwise the map is serialised through
     * JSONObject, so {level=3} becomes {"level":3}.
     */
    public String getAttributesJson() {
        if (mAttributes == null) {
            return "";
        }
        return new JSONObject(mAttributes).toString();
    }

    public String getClientSession() {
        return mClientSession;
    }

    /**
     * Attributes go in as a JSON string, not as a nested object. On Android's org.json, put with a
     * null value removes the key, so a null log id, log type or event name is simply left out, and
     * putOpt does the same for the client session. On an exception the trace is printed and the
     * partly filled object is still returned.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(Constants.LOG_ID, mLogId);
            object.put(Constants.LOG_TIME, mLogTime);
            object.put("log_type", mLogType);
            object.put(Constants.SOURCE_TYPE, mSourceType);
            object.put(Constants.EVENT, mEventName);
            object.put(Constants.ATTRIBUTES, getAttributesJson());
            object.putOpt(Constants.CLIENT_SESSION, mClientSession);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public static class Builder {
        /**
         * logId and logTime have package access so that Event's constructor can read them. The
         * private fields are read only by OldEvent's constructor, which as the enclosing class can
         * see them.
         */
        String logId;
        private String logType;
        private String eventName;
        private final String sourceType;
        long logTime;
        private Map<String, Object> attributes;
        private String clientSession;

        public Builder() {
            this.sourceType = Constants.DEFAULT_SOURCE_TYPE;
        }

        public Builder logId(String logId) {
            this.logId = logId;
            return this;
        }

        public Builder logType(String logType) {
            this.logType = logType;
            return this;
        }

        public Builder logTime(long logTime) {
            this.logTime = logTime;
            return this;
        }

        public Builder attributes(Map<String, Object> attributes) {
            this.attributes = attributes;
            return this;
        }

        public Builder eventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public Builder clientSession(String clientSession) {
            this.clientSession = clientSession;
            return this;
        }

        public OldEvent build() {
            return new OldEvent(this);
        }
    }

}
