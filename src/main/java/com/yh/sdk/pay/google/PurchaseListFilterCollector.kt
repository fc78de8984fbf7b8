/*
 * Narrows each list of SKU-type/purchase pairs to purchased entries and always emits the result: a
 * null list goes on as null, and a fully filtered list as empty.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase

import kotlinx.coroutines.flow.FlowCollector

class PurchaseListFilterCollector<T>(
    private val collector: FlowCollector<List<Pair<String, Purchase>>?>
) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val list = value as List<Pair<String, Purchase>>?
        // keep purchased in-app items, and subscriptions only while not yet acknowledged
        val filter = list?.filter {
            val (skuType, purchase) = it

            // E.g. an acknowledged PURCHASED subscription is dropped, while an acknowledged
            // PURCHASED in-app item is kept.
            purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    (skuType == BillingClient.SkuType.INAPP
                            || !purchase.isAcknowledged)
        }
        collector.emit(filter)
    }
}
