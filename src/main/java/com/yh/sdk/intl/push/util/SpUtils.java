/*
 * Typed get and put helpers over one private SharedPreferences file named yh_push_cache. The file
 * is opened once, in a static initializer, from the SDK's Application, so the SDK must hold its
 * Application before this class is first touched. Puts use apply, which updates memory at once and
 * writes to disk in the background, while remove uses commit, which writes synchronously. Getters
 * without a default return false, 0, an empty string or null for a missing key.
 */
package com.yh.sdk.intl.push.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.yh.sdk.intl.core.YHSDK;

import java.util.Map;
import java.util.Set;

/**
 * Desc: 数据存储于Preference
 */

public class SpUtils {

    private static final String SP_NAME = "yh_push_cache";
    private static final SharedPreferences sPreferences;

    static {
        final Application application = YHSDK.sharedInstance().getApplication();
        sPreferences = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so a null value throws NullPointerException.
     */
    public static void putBoolean(String key, Boolean value) {
        sPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, Boolean defaultValue) {
        return sPreferences.getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return sPreferences.getBoolean(key, false);
    }

    /**
     * As with putBoolean, a null Float throws NullPointerException when unboxed.
     */
    public static void putFloat(String key, Float value) {
        sPreferences.edit().putFloat(key, value).apply();
    }

    public static Float getFloat(String key, Float defaultValue) {
        return sPreferences.getFloat(key, defaultValue);
    }

    public static Float getFloat(String key) {
        // The int literal 0 widens to 0.0f, the value returned when the key is missing.
        return sPreferences.getFloat(key, 0);
    }

    public static void putInt(String key, int value) {
        sPreferences.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return sPreferences.getInt(key, defaultValue);
    }

    public static int getInt(String key) {
        return sPreferences.getInt(key, 0);
    }

    public static void putLong(String key, long value) {
        sPreferences.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return sPreferences.getLong(key, defaultValue);
    }

    public static long getLong(String key) {
        return sPreferences.getLong(key, 0);
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return sPreferences.getString(key, defaultValue);
    }

    public static String getString(String key) {
        return sPreferences.getString(key, "");
    }

    /**
     * Per the SharedPreferences contract, a set returned by getStringSet must not be modified by
     * callers.
     */
    public static void putStringSet(String key, Set<String> value) {
        sPreferences.edit().putStringSet(key, value).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sPreferences.getStringSet(key, defaultValue);
    }

    public static Set<String> getStringSet(String key) {
        return sPreferences.getStringSet(key, null);
    }

    /**
     * Retrieve all values from the preferences.
     *
     * <p>Note that you <em>must not</em> modify the collection returned
     * by this method, or alter any of its contents.  The consistency of your
     * stored data is not guaranteed if you do.
     *
     * @return Returns a map containing a list of pairs key/value representing
     * the preferences.
     */
    @SuppressWarnings({"unchecked", "FieldGetter"})
    public static Map<String, ?> getAll() {
        return sPreferences.getAll();
    }

    public static void remove(String key) {
        // commit blocks until the removal is written and returns whether it succeeded; that result
        // is not used here.
        sPreferences.edit().remove(key).commit();
    }

}
