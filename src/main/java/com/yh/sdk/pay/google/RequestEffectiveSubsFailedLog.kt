/*
 * Logs a failed effective-subscription request through PayLogUtils.i under one tag, with the code,
 * the nullable message and the action's extras as data.
 */
package com.yh.sdk.pay.google

import com.yh.sdk.pay.google.utils.PayLogUtils

internal class RequestEffectiveSubsFailedLog(private val payGoogleAction: PayGoogleAction) {
    operator fun invoke(code: Int, message: String?) {
        PayLogUtils.i(
            "requestEffectiveSubsFailed",
            mapOf(
                "code" to code,
                "message" to message,
                "data" to payGoogleAction.extras
            )
        )
    }
}
