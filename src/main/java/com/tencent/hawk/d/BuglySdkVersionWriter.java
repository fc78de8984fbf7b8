/*
 * Writes a fixed version string under a fixed key in the private preferences file BuglySdkInfos,
 * committing synchronously, and does so at most once per process.
 */
package com.tencent.hawk.d;

import android.content.Context;
import android.content.SharedPreferences;

public final class BuglySdkVersionWriter {
    /**
     * Set only after a write; when the stored value already matches, it stays false, so every
     * later call reads the preferences again.
     */
    private static boolean sdkVersionWritten = false;

    // Stores the SDK version in Bugly's preferences if it is missing or differs
    public static void saveSdkVersion(Context context) {
        if (sdkVersionWritten) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        String str = sharedPreferences.getString("b563002ef4", "N/A");
        if (str == null || str.equals("N/A") || !str.equals("7.1.4.20220418")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("b563002ef4", "7.1.4.20220418");
            editor.commit();
            sdkVersionWritten = true;
        }
    }
}
