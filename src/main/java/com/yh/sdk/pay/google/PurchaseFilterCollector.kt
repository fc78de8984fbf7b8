/*
 * Forwards only non-null purchases in PURCHASED state; nulls and purchases in other states are
 * dropped without notice.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.Purchase

import kotlinx.coroutines.flow.FlowCollector

class PurchaseFilterCollector<T>(
    private val collector: FlowCollector<Purchase>
) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-null value of another type throws at this cast.
        val purchase = value as Purchase?
        if (purchase != null) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) { //已购买
                    collector.emit(purchase)
                }
        }
    }
}
