/*
 * Parses a page's call request, made of a module, a function, params and a callback name, and
 * builds the CallbackFunction that reports the outcome back. YHAndroidJsInterface parses the
 * page's JSON string with fromJsonString, and WebViewJavascriptBridge routes the result by module
 * name. The module then answers through getCallbackFn, which sends a JSON reply to the page under
 * the callback name.
 */
package com.yh.sdk.web.bridge;

import android.text.TextUtils;

import com.yh.sdk.web.YHWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class InvokeMessage {

    private String module;
    private String func;
    private JSONObject params;
    private String callback;

    /**
     * Returns null when the text cannot be parsed as a JSON object, and callers then drop the
     * message.
     */
    public static InvokeMessage fromJsonString(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            return fromJson(jsonObject);
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * Missing module, func or callback keys become empty strings, and missing or non-object params
     * become an empty object, so getArgs is never null after parsing.
     */
    public static InvokeMessage fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        InvokeMessage invokeMessage = new InvokeMessage();
        invokeMessage.setModule(jsonObject.optString("module"));
        invokeMessage.setFunc(jsonObject.optString("func"));

        JSONObject params = jsonObject.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        invokeMessage.setArgs(params);
        invokeMessage.setCallbackName(jsonObject.optString("callback"));
        return invokeMessage;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModule() {
        return module;
    }

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    public void setArgs(JSONObject params) {
        this.params = params;
    }

    public JSONObject getArgs() {
        return params;
    }

    public String getCallbackName() {
        return callback;
    }

    public void setCallbackName(String callback) {
        this.callback = callback;
    }

    /**
     * Each call builds a new wrapper that reads the callback field when it fires; when the
     * callback name is empty, both methods do nothing. For example, onSuccess({"a":1}) sends
     * {"success":true,"data":{"a":1}}, and putOpt leaves out a null data value.
     */
    public CallbackFunction getCallbackFn() {
        return new CallbackFunction() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    if (!TextUtils.isEmpty(callback)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("success", true);
                        jsonObject.putOpt("data", data);
                        YHWebView.sendMessage2Web(callback, jsonObject.toString());
                    }
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onFailed(JSONObject data) {
                try {
                    if (!TextUtils.isEmpty(callback)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.putOpt("success", false);
                        // A null or empty failure payload is left out, so the reply is just
                        // {"success":false}.
                        if (data != null && data.length() > 0) {
                            jsonObject.putOpt("data", data);
                        }
                        YHWebView.sendMessage2Web(callback, jsonObject.toString());
                    }
                } catch (JSONException ignored) {
                }
            }
        };
    }

}
