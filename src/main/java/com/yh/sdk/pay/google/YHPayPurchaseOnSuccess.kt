/*
 * Terminal collector that calls payGoogleAction.paySuccess once for each Unit it receives.
 */
package com.yh.sdk.pay.google

import kotlinx.coroutines.flow.FlowCollector

internal class YHPayPurchaseOnSuccess(
    private val payGoogleAction: PayGoogleAction,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        payGoogleAction.paySuccess()
    }
}
