/*
 * Holds one shared Printer, built once when the class loads from the string "analytics" and the
 * analytics SDK version in the build config.
 */
package com.yh.sdk.intl.analytics.util;

import com.yh.sdk.analytics.BuildConfig;
import com.yh.sdk.common.log.ILogUtils;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;

public class AnalyticsLogUtils implements ILogUtils {
    public static final Printer Log = new LoggerPrinter("analytics", BuildConfig.ANALYTICS_SDK_VERSION);
}
