/*
 * Static key-value access to one private SharedPreferences file named yh_share_cache. init must
 * run before any getter or setter, because every method goes through sPreferences, which stays
 * null until then. Writes use apply, while remove uses commit and so writes synchronously.
 */
package com.yh.sdk.intl.share.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.yh.sdk.intl.core.YHSDK;

import java.util.Map;
import java.util.Set;

public class SpUtils {

    /**
     * Shared by every method; each init call reassigns it by reopening the same file.
     */
    private static SharedPreferences sPreferences;

    private static final String SP_NAME = "yh_share_cache";

    public static void init() {
        Application application = YHSDK.sharedInstance().getApplication();
        sPreferences = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * value is boxed, so passing null throws NullPointerException when it is unboxed for the
     * editor; putFloat behaves the same.
     */
    public static void putBoolean(String key, Boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, Boolean defValue) {
        // defValue is unboxed as well, so a null default throws; getFloat with a default behaves
        // likewise.
        return sPreferences.getBoolean(key, defValue);
    }

    /**
     * The one-argument getters default to false, 0.0f, 0, 0L, the empty string and, for string
     * sets, null.
     */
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
        return sPreferences.getFloat(key, 0.0f);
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

    public static String getString(String key) {
        return sPreferences.getString(key, "");
    }

    public static void putStringSet(String key, Set<String> value) {
        sPreferences.edit().putStringSet(key, value).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        return sPreferences.getStringSet(key, defValue);
    }

    public static Set<String> getStringSet(String key) {
        return sPreferences.getStringSet(key, null);
    }

    public static Map<String, ?> getAll() {
        return sPreferences.getAll();
    }

    public static void remove(String key) {
        // Unlike the puts, commit blocks until the change is written, and its boolean result is
        // dropped.
        sPreferences.edit().remove(key).commit();
    }


}
