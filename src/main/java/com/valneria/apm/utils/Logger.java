/*
 * Forwards each message to android.util.Log under one fixed tag, with one method per priority from
 * verbose to error.
 */
package com.valneria.apm.utils;

import android.util.Log;

/** Logs under the tag "TApm". */
public final class Logger {
    private static final String TAG = "TApm";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
