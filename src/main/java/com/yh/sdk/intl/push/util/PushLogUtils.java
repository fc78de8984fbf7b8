/*
 * Shared logger for the push module plus two helpers. Request failures become an
 * event_push_request_failure error entry with api, code and message, and each Unity entry point
 * logs a debug line of unity_invoke_ plus the function name.
 */
package com.yh.sdk.intl.push.util;

import com.yh.sdk.common.log.ILogUtils;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;

import java.util.HashMap;
import java.util.Map;

public class PushLogUtils implements ILogUtils {

    public static final Printer Log = new LoggerPrinter("push", "2.3.5");

    public static void LogRequestFailure(String url, int code, String errorMsg) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("api", url);
        extra.put("code", code);
        extra.put("message", errorMsg);

        Log.e("event_push_request_failure", extra);
    }

    public static void unityInvokeDebug(String functionName) {
        Log.d("unity_invoke_" + functionName);
    }
}
