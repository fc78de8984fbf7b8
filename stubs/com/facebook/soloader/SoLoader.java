// Stand-in for React Native's SoLoader (native library loader): loads nothing, records init.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static Context sContext;

    public static void init(Context context, boolean nativeExopackage) {
        sContext = context;
    }

    /** Record: the context passed to the last init, or null. */
    public static Context initContext() {
        return sContext;
    }
}
