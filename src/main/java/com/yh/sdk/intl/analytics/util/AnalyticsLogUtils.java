package com.yh.sdk.intl.analytics.util;

import com.yh.sdk.common.log.ILogUtils;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;

public class AnalyticsLogUtils implements ILogUtils {
    /**
     * One printer shared by the analytics module, created when the class loads.
     */
    public static final Printer Log = new LoggerPrinter("analytics", "2.3.13");
}
