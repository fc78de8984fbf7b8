/*
 * Writes share-module log lines through one LoggerPrinter tagged "share"; the ShareResult variant
 * flattens the result into a map of code, elapsedTime and err_msg before logging, and a null
 * result logs an empty map.
 */
package com.yh.sdk.intl.share.util;

import com.yh.sdk.common.log.ILogUtils;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;
import com.yh.sdk.intl.share.entity.ShareResult;

import java.util.HashMap;
import java.util.Map;

public class ShareLogUtils implements ILogUtils {

    public static final Printer Log = new LoggerPrinter("share", "2.3.4");

    public static void LogInfo(String message) {
        Log.i(message);
    }

    public static void LogInfo(String method, ShareResult shareResult) {
        Map<String, Object> args = new HashMap<>();
        if (shareResult != null) {
            args.put("code", shareResult.getCode());
            args.put("elapsedTime", shareResult.getElapsedTime());
            args.put("err_msg", shareResult.getErrMsg());
        }
        Log.i(method, args);
    }

    public static void unityInvokeDebug(String method) {
        // Debug entries are prefixed, so a call with "share" logs "unity_invoke_share".
        Log.d("unity_invoke_" + method);
    }


}
