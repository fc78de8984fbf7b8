/*
 * Builds fresh HashMaps with fixed key names for view-show, click, request and callback records,
 * plus a one-key JSON string; callers get a new map each time and may add to it.
 */
package com.yh.sdk.intl.user.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PropertiesUtils {
    public static Map<String, Object> getViewShowProperties(String viewDesc) {
        Map<String, Object> map = new HashMap<>();
        map.put("view_desc", viewDesc);
        return map;
    }

    public static Map<String, Object> getClickProperties(String parentView, CharSequence viewDesc) {
        Map<String, Object> map = new HashMap<>();
        map.put("parent_view", parentView);
        // A null viewDesc is stored as "", and any CharSequence, such as styled text, is flattened
        // to a plain String.
        map.put("view_desc", viewDesc == null ? "" : viewDesc.toString());
        return map;
    }

    public static Map<String, Object> getRequestProperties(String path, String responseCode, String responseMsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("path", path);
        map.put("response_code", responseCode);
        map.put("response_message", responseMsg);
        return map;
    }

    public static Map<String, Object> getCallbackProperties(String code, String msg){
        Map<String, Object> map = new HashMap<>();
        map.put("result_code", code);
        map.put("result_message", msg);
        return map;
    }

    /**
     * Key and value are both JSON-quoted, so the value is always a string: key "a" with value 5
     * gives {"a" : "5"}, and a null value gives {"a" : ""}.
     */
    public static String getSingleKeyPropertyJson(String key, Object value) {
        return String.format("{%s : %s}", JSONObject.quote(key), JSONObject.quote(value == null ? "" : value.toString()));
    }
}
