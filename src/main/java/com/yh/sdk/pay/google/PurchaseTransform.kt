/*
 * Collects an untyped flow through PurchaseFilterCollector, so the given collector receives only
 * non-null purchases in PURCHASED state.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.Purchase

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PurchaseTransform(private val flow: Flow<*>) {
    suspend fun collectInto(collector: FlowCollector<Purchase>) {
        flow.collect(PurchaseFilterCollector(collector))
    }
}
