/*
 * Turns a flow of product-details and pay-id pairs into a flow of nullable Purchase results by
 * collecting it through YHPayPurchaseMapPurchaseCollector. The Activity is held here only to be
 * handed to that collector, which makes one purchase call for each pair.
 */
package com.yh.sdk.pay.google

import android.app.Activity

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.yh.sdk.pay.google.interval.Interval

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class YHPayPurchaseMapPurchase(
    private val flow: Flow<Pair<ProductDetails, String>>,
    private val interval: Interval,
    private val payGoogleAction: PayGoogleAction,
    private val activity: Activity,
) : Flow<Purchase?> {

    override suspend fun collect(collector: FlowCollector<Purchase?>) {
        flow.collect(
            YHPayPurchaseMapPurchaseCollector(
                collector,
                interval,
                payGoogleAction,
                activity
            )
        )
    }

}
