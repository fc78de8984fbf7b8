/*
 * Maps each upstream ProductDetails to a pair with its pay id, with the lookup done by
 * YHPayPurchaseMapDetailsCollector during collection.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.ProductDetails
import com.yh.sdk.pay.google.interval.Interval

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class YHPayPurchaseMapDetails(
    private val flow: Flow<ProductDetails>,
    private val interval: Interval,
    private val payGoogleAction: PayGoogleAction,
) : Flow<Pair<ProductDetails, String>> {

    override suspend fun collect(collector: FlowCollector<Pair<ProductDetails, String>>) {
        // Upstream work starts only when this flow is collected, and it starts again on each
        // collect call.
        flow.collect(YHPayPurchaseMapDetailsCollector(collector, interval, payGoogleAction))
    }

}
