/*
 * Wraps the core module's private SharedPreferences file, named by the public SP_NAME, behind
 * static typed getters and setters. init must be called with a Context first, and only the first
 * call takes effect. Every other method reads or writes through the field that init sets. All
 * writes, including removal, go through apply, so they update memory at once and reach disk later.
 */
package com.yh.sdk.intl.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class CoreSpUtils {
    public static final String SP_NAME = "yh_core_cache";

    private static SharedPreferences sPreferences;
    /**
     * Makes init idempotent, so later calls with another Context are ignored.
     */
    private static boolean sIsInit = false;

    /**
     * The file is chosen by SP_NAME, so the Context from the first call decides which preferences
     * every later call uses.
     */
    public static void init(Context context) {
        if (sIsInit) {
            return;
        }
        sPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sIsInit = true;
    }

    public static void putBoolean(String key, Boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A null defValue fails on unboxing; the same applies to Float defaults and to Boolean or
     * Float values.
     */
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
     * A missing key yields "", which lets DeviceInfoStore test stored IDs with isEmpty and skip a
     * null check.
     */
    public static String getString(String key) {
        return sPreferences.getString(key, "");
    }

    public static void putStringSet(String key, Set<String> value) {
        sPreferences.edit().putStringSet(key, value).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        return sPreferences.getStringSet(key, defValue);
    }

    /**
     * A missing key yields null here, unlike getString(key).
     */
    public static Set<String> getStringSet(String key) {
        return sPreferences.getStringSet(key, null);
    }

    public static Map<String, ?> getAll() {
        return sPreferences.getAll();
    }

    /**
     * Because apply updates memory immediately, a read right after this already sees the key gone,
     * although the disk write happens later.
     */
    public static void remove(String key) {
        sPreferences.edit().remove(key).apply();
    }
}
