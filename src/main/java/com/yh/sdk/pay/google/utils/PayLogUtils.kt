/*
 * Routes pay-google logging through one shared Printer tagged with this module's name, with
 * helpers for info, Unity-invocation debug and billing-config entries.
 */
package com.yh.sdk.pay.google.utils

import com.android.billingclient.api.BillingConfig
import com.yh.sdk.common.log.ILogUtils
import com.yh.sdk.common.log.LoggerPrinter
import com.yh.sdk.common.log.Printer

internal object PayLogUtils : ILogUtils {

    private val Log: Printer = LoggerPrinter("pay-google", "2.3.9")

    fun i(name: String, map: Map<String, Any?>? = null) {
        Log.i(name, map)
    }

    /**
     * The debug entry name is the method name prefixed with unity_invoke_.
     */
    fun unityInvokeDebug(methodName: String, map: Map<String, Any?>? = null) =
        Log.d("unity_invoke_$methodName", map)

    /**
     * country_code is null when billingConfig is null, while code and msg are always logged.
     */
    fun logBillingConfig(code: Int, msg: String, billingConfig: BillingConfig?) =
        Log.i(
            "google_pay_billing_config", mapOf(
                "code" to code,
                "msg" to msg,
                "country_code" to billingConfig?.countryCode
            )
        )
}
