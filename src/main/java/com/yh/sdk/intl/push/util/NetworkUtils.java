/*
 * Wraps the push server's HTTP endpoints. Each method builds a JSON body (or none) and posts it
 * with the common headers to the YHPush base URL from the SDK init options, under the /apis/v1/sdk
 * prefix. The response is mapped onto an InnerCallback. Every failure is first logged through
 * PushLogUtils.LogRequestFailure with the endpoint path, then passed on with its code and message
 * unchanged. Success hands the response's data object to the caller, except in isEnable, which
 * reduces it to a boolean, and setLang, which turns it into a string.
 */
package com.yh.sdk.intl.push.util;

import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.util.HttpUtils;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.network.YHHttpHeaders;
import com.yh.sdk.intl.network.callback.BaseResponseCallbackAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkUtils {
    /**
     * Prepended to every endpoint path, both for the request itself and for the failure log entry.
     */
    private static final String PUSH_PREFIX = "/apis/v1/sdk";

    /**
     * Read again on every request, so the current init options decide the host; a missing YHPush
     * entry yields an empty string from optString.
     */
    private static String getPushServerBaseUrl() {
        return YHSDK.sharedInstance().getInitOptions().getUrlsJson().optString("YHPush");
    }

    public static void isEnable(InnerCallback<Boolean> callback) {
        // Uses post with no parameters rather than postJson with a body.
        HttpUtils.post(getPushServerBaseUrl(), PUSH_PREFIX + "/deviceEnabled", true, null, YHHttpHeaders.getCommonHeaders(), new BaseResponseCallbackAdapter() {
            @Override
            public void onGetJsonObjectResponse(JSONObject response, JSONObject data) {
                // An absent isEnabled key reads as false; the rest of data is discarded and only
                // the flag reaches the caller.
                boolean isEnable = data.optBoolean("isEnabled");
                callback.onSuccess(isEnable);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                PushLogUtils.LogRequestFailure(PUSH_PREFIX + "/deviceEnabled", code, errMsg);
                callback.onFailure(code, errMsg);
            }
        });
    }

    /**
     * Body keys are regid, alias and channel, e.g. {"regid":"r1","alias":"u1","channel":"c1"}. Key
     * order in the serialized JSON follows the HashMap and is not fixed.
     */
    public static void bindAlias(final String regId, String alias, String channel, InnerCallback<JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("regid", regId);
        params.put("alias", alias);
        params.put("channel", channel);
        String loginParams = new JSONObject(params).toString();

        HttpUtils.postJson(getPushServerBaseUrl(), PUSH_PREFIX + "/bindAlias", true, loginParams, YHHttpHeaders.getCommonHeaders(), null,
                new BaseResponseCallbackAdapter() {
                    @Override
                    public void onGetJsonObjectResponse(JSONObject response, JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        PushLogUtils.LogRequestFailure(PUSH_PREFIX + "/bindAlias", code, errMsg);
                        callback.onFailure(code, errMsg);
                    }
                });
    }

    /**
     * The body carries only an alias field, e.g. {"alias":"u1"}.
     */
    public static void setLang(String alias, InnerCallback<String> callback) {
        Map<String, Object> loginParams = new HashMap<>();
        loginParams.put("alias", alias);
        String result = new JSONObject(loginParams).toString();

        HttpUtils.postJson(getPushServerBaseUrl(), PUSH_PREFIX + "/setLang", true, result, YHHttpHeaders.getCommonHeaders(), null,
                new BaseResponseCallbackAdapter() {
                    @Override
                    public void onGetJsonObjectResponse(JSONObject response, JSONObject data) {
                        // Null data reaches the caller as "" rather than null.
                        callback.onSuccess(data != null ? data.toString() : "");
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        PushLogUtils.LogRequestFailure(PUSH_PREFIX + "/setLang", code, errMsg);
                        callback.onFailure(code, errMsg);
                    }
                });
    }

    /**
     * tagList is serialized into a string inside the body rather than nested as an array. Tags a
     * and b give a tagList value that is the string ["a","b"], not a JSON array.
     */
    public static void subscribeMulti(String alias, List<String> tagList, InnerCallback<JSONObject> callback) {
        Map<String, Object> subscribeParams = new HashMap<>();
        subscribeParams.put("alias", alias);
        subscribeParams.put("tagList", new JSONArray(tagList).toString());
        String result = new JSONObject(subscribeParams).toString();

        HttpUtils.postJson(getPushServerBaseUrl(), PUSH_PREFIX + "/subscribe", true, result, YHHttpHeaders.getCommonHeaders(), null,
                new BaseResponseCallbackAdapter() {
                    @Override
                    public void onGetJsonObjectResponse(JSONObject response, JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        PushLogUtils.LogRequestFailure(PUSH_PREFIX + "/subscribe", code, errMsg);
                        callback.onFailure(code, errMsg);
                    }
                });
    }

    /**
     * Same body shape as subscribeMulti, posted to /unsubscribe; only the endpoint differs.
     */
    public static void unsubscribeMulti(String alias, List<String> tagList, InnerCallback<JSONObject> callback) {
        Map<String, Object> subscribeParams = new HashMap<>();
        subscribeParams.put("alias", alias);
        subscribeParams.put("tagList", new JSONArray(tagList).toString());
        String result = new JSONObject(subscribeParams).toString();

        HttpUtils.postJson(getPushServerBaseUrl(), PUSH_PREFIX + "/unsubscribe", true, result, YHHttpHeaders.getCommonHeaders(), null,
                new BaseResponseCallbackAdapter() {
                    @Override
                    public void onGetJsonObjectResponse(JSONObject response, JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        PushLogUtils.LogRequestFailure(PUSH_PREFIX + "/unsubscribe", code, errMsg);
                        callback.onFailure(code, errMsg);
                    }
                });
    }

    /**
     * Same alias and stringified tagList body as the subscribe calls, posted to /setTagList.
     */
    public static void setAliasTags(String alias, List<String> tagList, InnerCallback<JSONObject> callback) {
        Map<String, Object> tags = new HashMap<>();
        tags.put("alias", alias);
        tags.put("tagList", new JSONArray(tagList).toString());
        String result = new JSONObject(tags).toString();

        HttpUtils.postJson(getPushServerBaseUrl(), PUSH_PREFIX + "/setTagList", true, result, YHHttpHeaders.getCommonHeaders(), null,
                new BaseResponseCallbackAdapter() {
                    @Override
                    public void onGetJsonObjectResponse(JSONObject response, JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        PushLogUtils.LogRequestFailure(PUSH_PREFIX + "/setTagList", code, errMsg);
                        callback.onFailure(code, errMsg);
                    }
                });
    }
}
