/*
 * Verifies each incoming Purchase with payGoogleAction.verifyPurchase between interval.pause and
 * interval.resume, then signals downstream with Unit.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.Purchase
import com.yh.sdk.pay.google.interval.Interval

import kotlinx.coroutines.flow.FlowCollector

internal class YHPayPurchaseMapVerifiedCollector(
    private val downstream: FlowCollector<Unit>,
    private val interval: Interval,
    private val payGoogleAction: PayGoogleAction,
    private val skuType: String?,
) : FlowCollector<Purchase> {

    override suspend fun emit(value: Purchase) {
        interval.pause()
        payGoogleAction.verifyPurchase(skuType, value)
        interval.resume()
        // Unit is emitted only after verifyPurchase returns, so an exception ends the flow before
        // this point.
        downstream.emit(Unit)
    }

}
