/*
 * Reads the application's manifest meta-data once, when the class is first loaded, and serves
 * typed lookups from that Bundle. YHCommon.getApplication() must already return the application at
 * first use. If the package lookup fails or the manifest has no meta-data, an empty Bundle is
 * used, so every getter returns its default.
 */
package com.yh.sdk.common.util;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.yh.sdk.common.YHCommon;

@SuppressWarnings("unused")
public class MetaUtils {
    /**
     * Replaced by an empty Bundle when the lookup yields nothing, so the getters need no null
     * check.
     */
    private static Bundle sMetaData = null;

    static {
        try {
            PackageManager manager = YHCommon.getApplication().getPackageManager();
            sMetaData = manager.getApplicationInfo(YHCommon.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (null == sMetaData) {
            sMetaData = new Bundle();
        }
    }

    private MetaUtils() {
    }

    public static boolean getBoolean(String key, Boolean def) {
        return sMetaData.getBoolean(key, def);
    }

    public static boolean getBoolean(String key) {
        return sMetaData.getBoolean(key, false);
    }

    public static Float getFloat(String key, Float def) {
        return sMetaData.getFloat(key, def);
    }

    /**
     * A key stored under a different type also gives the default, since Bundle getters fall back
     * on a type mismatch.
     */
    public static Float getFloat(String key) {
        return sMetaData.getFloat(key, 0);
    }

    public static int getInt(String key, int def) {
        return sMetaData.getInt(key, def);
    }

    public static int getInt(String key) {
        return sMetaData.getInt(key, 0);
    }

    public static long getLong(String key, long def) {
        return sMetaData.getLong(key, def);
    }

    public static long getLong(String key) {
        return sMetaData.getLong(key, 0);
    }

    public static String getString(String key, String def) {
        return sMetaData.getString(key, def);
    }

    /**
     * A missing key gives "" rather than null.
     */
    public static String getString(String key) {
        return sMetaData.getString(key, "");
    }

}
