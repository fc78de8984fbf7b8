/*
 * Static wrapper over one SharedPreferences file for storing and reading typed values by key. init
 * must run first: it opens the named private file, and every other method goes through that single
 * static reference, so any call before init throws NullPointerException. Each put opens its own
 * editor and commits with apply. Most types have two getters, one taking a caller default and one
 * with a fixed default.
 */
package com.yh.sdk.intl.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class LoggerSpUtils {
    private static SharedPreferences sPreferences;//首选项保存

    /**
     * 使用首选项存储之前需要进行初始化
     */
    public static void init(Context context, String name) {
        // Calling init again with another name sends all later reads and writes to that file; the
        // earlier file keeps its data.
        sPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    /**
     * 存储Boolean类型的数据
     *
     * @param key   键
     * @param value 值
     */
    public static void putBoolean(String key, Boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value; the Boolean is unboxed, so a null value throws.
        sPreferences.edit()
                .putBoolean(key, value)
                .apply();
    }

    public static boolean getBoolean(String key, Boolean defValue) {
        return sPreferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key) {
        // An absent key reads as false, so a stored false and no entry look the same.
        return sPreferences.getBoolean(key,false);
    }

    /**
     * 存储Float类型的数据
     *
     * @param key   键
     * @param value 值
     */
    public static void putFloat(String key, Float value) {
        sPreferences.edit()
                .putFloat(key, value)
                .apply();
    }

    public static Float getFloat(String key, Float defValue) {
        return sPreferences.getFloat(key, defValue);
    }

    public static  Float getFloat(String key) {
        // The int literal 0 widens to 0f, and the float result is boxed into the returned Float.
        return sPreferences.getFloat(key,0);
    }

    /**
     * 存储Int类型的数据
     *
     * @param key   键
     * @param value 值
     */
    public static void putInt(String key, int value) {
        sPreferences.edit()
                .putInt(key, value)
                .apply();
    }

    public static int getInt(String key, int defValue) {
        return sPreferences.getInt(key, defValue);
    }

    public static int getInt(String key) {
        return sPreferences.getInt(key,0);
    }

    /**
     * 存储Long类型的数据
     *
     * @param key   键
     * @param value 值
     */
    public static void putLong(String key, long value) {
        sPreferences.edit()
                .putLong(key, value)
                .apply();
    }

    public static long getLong(String key, long defValue) {
        return sPreferences.getLong(key, defValue);
    }

    public static long getLong(String key) {
        return sPreferences.getLong(key,0);
    }

    /**
     * 存储String类型的数据
     *
     * @param key   键
     * @param value 值
     */
    public static void putString(String key, String value) {
        sPreferences.edit()
                .putString(key, value)
                .apply();
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static String getString(String key) {
        // An absent key reads as the empty string, not null, unlike getStringSet(key), which
        // returns null.
        return sPreferences.getString(key,"");
    }

    /**
     * 存储StringSet类型的数据
     *
     * @param key   键
     * @param value 值
     */
    public static void putStringSet(String key, Set<String> value) {
        sPreferences.edit()
                .putStringSet(key, value)
                .apply();
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        return sPreferences.getStringSet(key, defValue);
    }

    public static Set<String> getStringSet(String key) {
        return sPreferences.getStringSet(key, null);
    }

    /**
     * 获取保存当前所有相关键值对
     *
     * @return 键值对
     */
    public static Map<String, ?> getAll() {
        // Returns every entry of the currently opened file, of all types, keyed by name.
        return sPreferences.getAll();
    }

}
