/*
 * Holds one static Printer, built from "common" and BuildConfig.COMMON_SDK_VERSION, that this
 * module logs through.
 */
package com.yh.sdk.common.util;

import com.yh.sdk.common.BuildConfig;
import com.yh.sdk.common.log.ILogUtils;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;

final public class CommonLogUtils implements ILogUtils {
    final public static Printer Log = new LoggerPrinter("common", BuildConfig.COMMON_SDK_VERSION);
}
