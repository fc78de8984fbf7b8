package com.yh.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main looper, always after the current message, even when called on the main thread.
 */
public final class UiThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UiThreadUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
