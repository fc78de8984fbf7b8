/*
 * getObject builds an org.json JSONObject directly when that class is requested, and uses the
 * single shared Gson for every other class. A null json or class returns null without any parsing.
 */
package com.yh.sdk.common.util;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * One shared Gson, and a lenient parse that gives null instead of throwing.
 */
public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson gson() {
        return GSON;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(String json, Class<T> clazz) {
        if (json == null || clazz == null) {
            return null;
        }
        try {
            if (clazz == JSONObject.class) {
                return (T) new JSONObject(json);
            }
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
