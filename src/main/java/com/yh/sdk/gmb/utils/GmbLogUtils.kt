/*
 * Module logger tagged gmb-core; unityInvokeDebug writes a debug line such as
 * unity_invoke_containsWords.
 */
package com.yh.sdk.gmb.utils

import com.yh.sdk.common.log.ILogUtils
import com.yh.sdk.common.log.LoggerPrinter
import com.yh.sdk.common.log.Printer
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object GmbLogUtils : ILogUtils {
    @JvmField
    val Log: Printer = LoggerPrinter("gmb-core", "2.3.7")

    @JvmStatic
    fun unityInvokeDebug(methodName: String) {
        Log.d("unity_invoke_$methodName")
    }
}
