/*
 * Console log adapter that passes level, tag, event and message to a FormatStrategy. Records get
 * through only when the host app is debuggable and the level meets the threshold shared through
 * BaseLogAdapter.
 */
package com.yh.sdk.intl.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.yh.sdk.common.log.FormatStrategy;
import com.yh.sdk.common.log.PrettyFormatStrategy;
import com.yh.sdk.intl.core.YHSDK;

import java.util.Map;

public class LogConsoleAdapter extends BaseLogAdapter {

    private final FormatStrategy formatStrategy;

    /**
     * 构造器，采用默认的格式化策略
     */
    public LogConsoleAdapter() {
        // The default strategy comes from the builder with no options set.
        formatStrategy = PrettyFormatStrategy.newBuilder().build();
    }

    /**
     * 构造器，从参数中获得格式化策略
     *
     * @param strategy 格式化策略
     */
    public LogConsoleAdapter(FormatStrategy strategy) {
        formatStrategy = strategy;
    }

    @Override
    public boolean isLoggable(int level, String tag) {
        // The debuggable check comes first, so in a non-debuggable build every level is dropped
        // regardless of the threshold.
        return isApkDebuggable() && super.isLoggable(level, tag);
    }

    @Override
    public void log(int level, int preset, String tag, String event, String msg, Map<String, String> extras) {
        // The preset and extras arguments are not used by this adapter.
        formatStrategy.log(level, tag, event, msg);
    }

    public boolean isApkDebuggable() {
        try {
            Context context = YHSDK.sharedInstance().getApplication();
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ignored) { }
        return false;
    }

}
