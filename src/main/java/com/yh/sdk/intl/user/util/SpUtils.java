/*
 * Wraps one private SharedPreferences file for user data behind static typed getters and setters.
 * init must run before any other method, because each method reads or writes through the static
 * field that init sets from YHSDK's application. Puts use apply, so they return before the data
 * reaches disk.
 */
package com.yh.sdk.intl.user.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.yh.sdk.intl.core.YHSDK;

import java.util.Map;
import java.util.Set;

public class SpUtils {
    private static final String SP_NAME = "yh_user_cache";

    /**
     * Null until init runs, and no accessor checks it.
     */
    private static SharedPreferences sPreferences;

    /**
     * There is no guard, so calling this again fetches the same named preferences again.
     */
    public static void init() {
        sPreferences = YHSDK.sharedInstance().getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The Boolean is unboxed, so a null value fails here; the same holds for Float values and for
     * Boolean or Float defaults below.
     */
    public static void putBoolean(String key, Boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, Boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return sPreferences.getBoolean(key, false);
    }

    public static void putFloat(String key, Float value) {
        sPreferences.edit().putFloat(key, value).apply();
    }

    public static Float getFloat(String key, Float defValue) {
        return sPreferences.getFloat(key, defValue);
    }

    public static Float getFloat(String key) {
        return sPreferences.getFloat(key, 0f);
    }

    public static void putInt(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static int getInt(String key) {
        return sPreferences.getInt(key, 0);
    }

    public static void putLong(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static long getLong(String key) {
        return sPreferences.getLong(key, 0L);
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    /**
     * A missing key yields "" rather than null, unlike getStringSet(key), which yields null.
     */
    public static String getString(String key) {
        return sPreferences.getString(key, "");
    }

    public static void putStringSet(String key, Set<String> value) {
        sPreferences.edit().putStringSet(key, value).apply();
    }

    /**
     * The set comes straight from SharedPreferences and must not be modified by the caller.
     */
    public static Set<String> getStringSet(String key, Set<String> defValue) {
        return sPreferences.getStringSet(key, defValue);
    }

    public static Set<String> getStringSet(String key) {
        return sPreferences.getStringSet(key, null);
    }

    public static Map<String, ?> getAll() {
        return sPreferences.getAll();
    }

    /**
     * commit blocks until the removal is written, unlike the apply used by the put methods.
     */
    public static void remove(String key) {
        sPreferences.edit().remove(key).commit();
    }
}
