/*
 * Turns a JSON reply string into a numeric code and a message.
 */
package com.yh.sdk.intl.analytics.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseEntity {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Never returns null. Invalid JSON prints a trace and leaves code 0 and msg null. Valid JSON
     * that lacks a key gives 0 or an empty string through optInt and optString.
     */
    public static ResponseEntity fromJson(String jsonString) {
        ResponseEntity entity = new ResponseEntity();
        try {
            JSONObject json = new JSONObject(jsonString);
            entity.code = json.optInt("code");
            entity.msg = json.optString("msg");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return entity;
    }
}
