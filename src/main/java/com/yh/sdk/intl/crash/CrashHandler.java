/*
 * Records an uncaught exception, then hands it to the handler that was the process default when
 * this object was built. The constructor captures that previous default. uncaughtException starts
 * a background thread that raises a persisted crash counter, sends an immediate analytics event
 * and writes a full log. It then sleeps so that thread can run, and finally delegates.
 */
package com.yh.sdk.intl.crash;

import android.util.Log;

import com.yh.sdk.common.log.LogPreset;
import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.core.YHSDK;
import com.yh.sdk.intl.manager.AnalyticsManager;
import com.yh.sdk.intl.util.CoreLogUtils;
import com.yh.sdk.intl.util.CoreSpUtils;

import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Read in the constructor, so this object must be built before it is installed as the default
     * handler; if built afterwards it would capture itself, which the final check skips.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public CrashHandler(){
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        new Thread(() -> {
            // The counter survives restarts: a stored value of 2 becomes 3 and is written back
            // before anything else is reported.
            int times = CoreSpUtils.getInt("crash_times", 0) + 1;
            CoreSpUtils.putInt("crash_times", times);

            Map<String, Object> attributes = new HashMap<>();
            attributes.put("crash_times", times);

            AnalyticsManager analyticsManager = YHSDK.sharedInstance().requireManager(AnalyticsManager.class, PluginType.ANALYTICS);
            // The analytics call is made while the map holds only crash_times; the exception
            // details are added afterwards for the log.
            analyticsManager.trackImmediately("app_crash", attributes);

            attributes.put("exception", e.toString());
            // A throwable with no cause stores a null value under cause, which HashMap accepts.
            attributes.put("cause", e.getCause()!=null?e.getCause().toString():null);
            attributes.put("stacktrace", Log.getStackTraceString(e));
            attributes.put("thread", thread.getName());

            //记日志
            CoreLogUtils.Log.e("app_crash", attributes, LogPreset.PRESET_FULL);
        }).start();

        e.printStackTrace();
        // Gives the thread above time to record before the default handler ends the process.
        try {
            Thread.sleep(1500);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }

        //交由默认处理器进行崩溃处理
        if (mDefaultHandler != null && mDefaultHandler != this) {
            // Delegation is skipped when there was no previous handler or when it is this object,
            // which avoids calling itself forever.
            mDefaultHandler.uncaughtException(thread, e);
        }
    }
}
