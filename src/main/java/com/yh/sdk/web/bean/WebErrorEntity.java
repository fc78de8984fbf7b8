package com.yh.sdk.web.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page event of the in-game WebView: the page's url, and for a main-document error its code and
 * message (code 0 when the page loaded).
 */
public class WebErrorEntity {
    private String url;
    private int code;
    private String message;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("url", url);
            jsonObject.put("message", message);
        } catch (JSONException ignored) {
        }
        return jsonObject.toString();
    }
}
