/*
 * Creates uniquely named PNG temp files for sharing and later deletes them by their shared name
 * prefix. getTempImageFile places each file in the app's external files directory when it exists,
 * otherwise in the internal files directory, so clearShareCache sweeps both locations with
 * deleteFile.
 */
package com.yh.sdk.intl.share.util;

import android.app.Application;
import android.content.Context;

import com.yh.sdk.intl.core.YHSDK;

import java.io.File;
import java.util.UUID;

public class ImageCacheUtils {

    /**
     * Marks files owned by this class; deleteFile removes only names starting with it and leaves
     * every other file in the same directories alone.
     */
    public static final String SHARE_CACHE_PREFIX = "yh_rn_share_cache_";

    public static void clearShareCache() {
        Application application = YHSDK.sharedInstance().getApplication();
        File externalFilesDir = application.getExternalFilesDir("");
        try {
            if (null != externalFilesDir && externalFilesDir.exists()) {
                deleteFile(externalFilesDir.getAbsolutePath());
            }
            // Runs even after the external sweep, since files made while external storage was
            // unavailable sit in the internal directory.
            deleteFile(application.getFilesDir().getAbsolutePath());

        } catch (Exception e) {
        }
    }

    private static String getCacheDirectory() {
        Context application = YHSDK.sharedInstance().getApplication();
        File externalFilesDir = application.getExternalFilesDir("");
        if (null != externalFilesDir && externalFilesDir.exists()) {
            return externalFilesDir.getAbsolutePath();
        } else {
            return application.getFilesDir().getAbsolutePath();
        }
    }

    public static File getTempImageFile() {
        String cacheDir = getCacheDirectory();
        // Example name: yh_rn_share_cache_ followed by a random UUID and .png; only the File
        // object is built here, nothing is written to disk.
        return new File(cacheDir + File.separator + SHARE_CACHE_PREFIX + UUID.randomUUID().toString() + ".png");
    }

    public static void deleteFile(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }
        // Only direct children are checked; subdirectories are not descended into.
        File[] files = dir.listFiles();
        if (null != files && files.length != 0) {
            for (File file : files) {
                if (!file.exists()) {
                    continue;
                }
                if (file.getName().startsWith(SHARE_CACHE_PREFIX)) {
                    file.delete();
                }
            }
        }
    }


}
