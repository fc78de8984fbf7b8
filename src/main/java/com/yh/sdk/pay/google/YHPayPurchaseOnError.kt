/*
 * Handles a failure by passing the Throwable to payGoogleAction.payFailed and emits nothing
 * itself.
 */
package com.yh.sdk.pay.google

import kotlinx.coroutines.flow.FlowCollector

internal class YHPayPurchaseOnError(
    private val payGoogleAction: PayGoogleAction,
) {

    suspend operator fun invoke(collector: FlowCollector<Unit>, e: Throwable) {
        payGoogleAction.payFailed(e)
    }

}
