/*
 * Saves and loads Serializable objects as one file per key in the application cache directory,
 * using YHSDK's application as the Context; all three methods resolve the key to the same file.
 */
package com.yh.sdk.intl.user.util;

import android.content.Context;

import com.yh.sdk.common.util.FileUtils;
import com.yh.sdk.intl.core.YHSDK;

import java.io.File;
import java.io.Serializable;

public class CacheUtils {
    /**
     * Each entry is a file named key in the app cache dir, so readCache and removeCache must be
     * given the same key.
     */
    public static void writeCache(final String key, Serializable object) {
        FileUtils.saveObject(object, FileUtils.autoCreateIfNotExist(FileUtils.getCacheDir(YHSDK.sharedInstance().getApplication()), key));
    }

    /**
     * Returns null when no file exists for the key; otherwise T is whatever type the caller
     * assigns the result to, so it must match the object that was written.
     */
    public static <T> T readCache(final String key) {
        Context context = YHSDK.sharedInstance().getApplication();
        String cacheDir = FileUtils.getCacheDir(context);

        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        return FileUtils.readObject(file);
    }

    public static void removeCache(final String key) {
        Context context = YHSDK.sharedInstance().getApplication();
        String cacheDir = FileUtils.getCacheDir(context);

        File file = new File(cacheDir, key);
        if (file.exists()) {
            file.delete();
        }
    }
}
