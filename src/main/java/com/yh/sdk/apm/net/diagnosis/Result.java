/*
 * Carries the outcome of a network diagnosis and converts it to a flat map or to nested JSON. data
 * can be replaced through setData, and both converters read it at the time they are called.
 */
package com.yh.sdk.apm.net.diagnosis;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Outcome of one diagnosis: code 0 on success, -1 on failure, a description and the measured data.
 */
public class Result {
    private final int code;
    private final String desc;
    private JSONObject data;

    public Result(int code, String desc, JSONObject data) {
        this.code = code;
        this.desc = desc;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Flat map for tracking: code, desc and every data field.
     */
    public Map<String, Object> toMap() {
        // Data fields are put after code and desc, so a data key named "code" or "desc" replaces
        // those entries.
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("desc", desc);
        if (data != null) {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = data.opt(key);
                // Nested objects and arrays become their JSON text so every value stays flat. For
                // example, a traceroute's hops array becomes one string.
                map.put(key, value instanceof JSONObject || value instanceof org.json.JSONArray ? value.toString() : value);
            }
        }
        return map;
    }

    /**
     * {"code":..,"desc":..,"data":{..}}
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            // putOpt leaves out a null desc or data, so the JSON can hold only code.
            json.putOpt("desc", desc);
            json.putOpt("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
