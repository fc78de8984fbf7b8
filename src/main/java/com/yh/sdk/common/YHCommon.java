/*
 * Holds the Application passed to init for static access; getApplication returns null until init
 * has run.
 */
package com.yh.sdk.common;

import android.app.Application;

import com.yh.sdk.common.util.DeviceUtils;

public class YHCommon {

    private static Application sAppContext;

    public static void init(Application appContext) {
        sAppContext = appContext;

        // Called once at init with its return value ignored.
        DeviceUtils.getPackageName();
    }

    public static Application getApplication() {
        return sAppContext;
    }
}
