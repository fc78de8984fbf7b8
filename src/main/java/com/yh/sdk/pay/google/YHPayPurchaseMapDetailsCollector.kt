/*
 * Takes each ProductDetails, looks up its pay id through payGoogleAction between interval.pause
 * and interval.resume, then passes the pair downstream.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.ProductDetails
import com.yh.sdk.pay.google.interval.Interval

import kotlinx.coroutines.flow.FlowCollector

internal class YHPayPurchaseMapDetailsCollector(
    private val downstream: FlowCollector<Pair<ProductDetails, String>>,
    private val interval: Interval,
    private val payGoogleAction: PayGoogleAction,
) : FlowCollector<ProductDetails> {

    override suspend fun emit(value: ProductDetails) {
        interval.pause()
        val payId = payGoogleAction.queryPayId(value)
        interval.resume()
        // The emit waits for the lookup to finish, so pairs reach downstream one at a time in
        // upstream order.
        downstream.emit(value to payId)
    }

}
