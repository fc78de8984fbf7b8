/*
 * A function object that logs a failed product-info request with its code, message and the extras
 * of the PayGoogleAction it holds.
 */
package com.yh.sdk.pay.google

import com.yh.sdk.pay.google.utils.PayLogUtils

class RequestProductsInfoFailedLog(private val payGoogleAction: PayGoogleAction) : (Int, String?) -> Unit {
    override fun invoke(code: Int, message: String?) {
        PayLogUtils.i(
            "requestProductsInfoFailed",
            mapOf(
                "code" to code,
                "message" to message,
                "data" to payGoogleAction.extras
            )
        )
    }
}
