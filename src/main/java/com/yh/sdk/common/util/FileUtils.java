/*
 * File and stream helpers. They read a stream into a string, pick a cache directory, create a file
 * along with its parent folders, and write a Serializable object to a file and read it back.
 * Errors are printed or swallowed instead of thrown, so callers see null or an unchanged file.
 * Every stream opened here is closed through ObjectUtils.closeQuietly.
 */
package com.yh.sdk.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; null for a null stream or a read error.
     */
    public static String readStringFromIS(InputStream is) {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            ObjectUtils.closeQuietly(is);
        }
    }

    public static String getCacheDir(Context context) {
        // The external cache is preferred. It is null when shared storage is unavailable, and then
        // the internal cache directory is used.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static File autoCreateIfNotExist(String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The results of mkdirs and createNewFile are not checked. The same File is returned
            // whether or not creation worked, so callers only notice a failure when they use it.
            folder.mkdirs();
        }
        File file = new File(folder, name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void saveObject(Serializable object, File file) {
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(file));
            // Everything the object refers to must also be Serializable. A
            // NotSerializableException is an IOException, so it is only printed, and the file may
            // be left partly written.
            oos.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ObjectUtils.closeQuietly(oos);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T readObject(File file) {
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            // The cast is unchecked, so a file holding a different type fails with
            // ClassCastException at the caller's assignment, not here. Any read failure, including
            // a missing or empty file, returns null.
            return (T) ois.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            ObjectUtils.closeQuietly(ois);
        }
    }
}
