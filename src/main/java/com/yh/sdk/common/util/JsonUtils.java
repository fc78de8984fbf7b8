/*
 * Converts between string maps or lists and JSON text with org.json, returning an empty string or
 * an empty list instead of throwing when conversion or parsing fails.
 */
package com.yh.sdk.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Returns "" when conversion throws, while an empty map yields "{}", so "" marks a failure.
     */
    public static String toJson(Map<String, Object> params) {
        String json = "";
        try {
            json = new JSONObject(params).toString();
        } catch (Exception ignore) {
        }
        return json;
    }

    public static String toJson(List<String> params) {
        return list2Json(params);
    }

    public static String toFormatJson(Map<String, Object> params) {
        String json = "";
        try {
            // Indents nested levels by two spaces; only JSONException is caught here, unlike
            // toJson.
            json = new JSONObject(params).toString(2);
        } catch (JSONException ignore) {
        }
        return json;
    }

    public static String list2Json(List<String> list) {
        // A null list gives null, not "[]".
        if (list == null) {
            return null;
        }
        JSONArray jsonArray = new JSONArray(list);
        return jsonArray.toString();
    }


    public static List<String> getListFromJson(String json) {
        List<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // optString turns non-string items into their string form; a parse error in the
                // constructor skips the loop, so the list comes back empty.
                String item = jsonArray.optString(i);
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
