/*
 * Static helpers that convert between JSON text and String-keyed maps through the shared Gson
 * instance, and copy entries from one map into another. Both converters catch every exception and
 * return null instead of throwing.
 */
package com.yh.sdk.intl.analytics.util;

import com.google.gson.reflect.TypeToken;
import com.yh.sdk.common.util.GsonUtils;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

public class AnalyticsUtils {
    public static Map<String, Object> transformJson2Map(String jsonString) {
        try {
            // Builds the runtime type Map<String, Object> so Gson parses the text as an object
            // with String keys.
            Type type = TypeToken.getParameterized(Map.class, String.class, Object.class).getType();
            return GsonUtils.gson().fromJson(jsonString, type);
        } catch (Exception ignore) {
            return null;
        }
    }

    public static String transformMap2Json(Map<String, Object> map) {
        try {
            return GsonUtils.gson().toJson(map);
        } catch (Exception ignore) {
            return null;
        }
    }

    public static void mergeAttributes(Map<String, Object> fromMap, Map<String, Object> toMap) {
        if (fromMap == null || fromMap.isEmpty()) {
            return;
        }
        if (toMap == null) {
            return;
        }

        // Later puts win: a key in both maps ends with fromMap's value, e.g. from {a=1} into {a=2,
        // b=3} gives {a=1, b=3}; fromMap itself is left unchanged.
        Iterator<String> iterator = fromMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = fromMap.get(key);
            toMap.put(key, value);
        }
    }
}
