/*
 * Holds the module's shared logger, tagged rn-core with an extra-field map. Its helpers log which
 * bridge method was invoked from React Native or Unity.
 */
package com.yh.sdk.rn.core.utils

import com.yh.sdk.common.log.ILogUtils
import com.yh.sdk.common.log.LoggerPrinter
import com.yh.sdk.common.log.Printer
import com.yh.sdk.rn.core.YHReactNative

object RNCoreLogUtils : ILogUtils {
    private const val TAG = "rn-core"

    private const val VERSION = "2.3.36"

    private val extraMap: MutableMap<String, String> = mutableMapOf()

    @JvmField
    val Log: Printer = LoggerPrinter(TAG, VERSION, extraMap)

    @JvmStatic
    fun lockRNBundleVersion() {
        // Writes into the same map instance that was handed to the printer; a second call
        // overwrites the earlier value.
        extraMap["rn-version"] = YHReactNative.getRNBundleVersion()
    }

    @JvmStatic
    fun rnInvokeDebug(methodName: String) {
        Log.d("rn_invoke_$methodName")
    }

    @JvmStatic
    fun unityInvokeDebug(methodName: String) {
        Log.d("unity_invoke_$methodName")
    }
}
