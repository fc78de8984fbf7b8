// Stand-in for Fresco/React Native's FLog: writes to android.util.Log.
package com.facebook.common.logging;

import android.util.Log;

public class FLog {
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
