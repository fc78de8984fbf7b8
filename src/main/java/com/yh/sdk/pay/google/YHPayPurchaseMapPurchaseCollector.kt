/*
 * For each pair, calls payGoogleAction.purchase with the held Activity, the details and the
 * String, then emits the Purchase downstream, which may be null.
 */
package com.yh.sdk.pay.google

import android.app.Activity

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.yh.sdk.pay.google.interval.Interval

import kotlinx.coroutines.flow.FlowCollector

internal class YHPayPurchaseMapPurchaseCollector(
    private val downstream: FlowCollector<Purchase?>,
    private val interval: Interval,
    private val payGoogleAction: PayGoogleAction,
    private val activity: Activity,
) : FlowCollector<Pair<ProductDetails, String>> {

    override suspend fun emit(value: Pair<ProductDetails, String>) {
        interval.resume()
        // value.first is the ProductDetails and value.second is the String paired upstream, such
        // as the pay id from YHPayPurchaseMapDetailsCollector.
        val purchase = payGoogleAction.purchase(
            activity,
            value.first,
            value.second
        )
        downstream.emit(purchase)
    }

}
