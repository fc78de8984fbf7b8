/*
 * Holds one static Printer tagged "account" with a fixed version string.
 */
package com.yh.sdk.intl.user.util;

import com.yh.sdk.common.log.ILogUtils;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;

public class AccountLogUtils implements ILogUtils {
    public final static Printer Log = new LoggerPrinter("account", "2.3.3");
}
