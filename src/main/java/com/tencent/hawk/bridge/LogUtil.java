/*
 * Writes to android.util.Log under the tag "xclient" and drops null messages. Debug output needs
 * enableDebug, and info output needs enableInfo or enableDebug. Warnings and errors are written
 * whatever the flags say. The flags are static, and nothing shown clears them.
 */
package com.tencent.hawk.bridge;

import android.util.Log;

public final class LogUtil {
  private static boolean debugEnabled, infoEnabled;

  public static void enableDebug() {
    debugEnabled = true;
  }

  public static void logDebug(String msg) {
    if (msg == null) return;
    if (debugEnabled == true) {
      Log.d("xclient", msg);
    }
  }

  public static void enableInfo() {
    infoEnabled = true;
  }

  public static void logWarning(String msg) {
    if (msg == null) return;
    Log.w("xclient", msg);
  }

  public static void logInfo(String msg) {
    if (msg == null) return;
    // Turning on debug also lets info messages through.
    if (infoEnabled || debugEnabled) {
      Log.i("xclient", msg);
    }
  }

  public static void logError(String msg) {
    if (msg == null) return;
    Log.e("xclient", msg);
  }
}
