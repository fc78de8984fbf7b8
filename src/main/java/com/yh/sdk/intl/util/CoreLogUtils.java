/*
 * Holds the "core" Printer and adds debug helpers that prefix messages with unity_invoke_ or
 * unity_callback_.
 */
package com.yh.sdk.intl.util;

import com.yh.sdk.common.log.ILogUtils;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;
import com.yh.sdk.intl.BuildConfig;

final public class CoreLogUtils implements ILogUtils {
    final public static Printer Log = new LoggerPrinter("core", BuildConfig.CORE_SDK_VERSION);

    public static void unityInvokeDebug(String msg) {
        Log.d("unity_invoke_" + msg);
    }

    public static void unityCallbackDebug(String msg) {
        Log.d("unity_callback_" + msg);
    }

}
