/*
 * Verifies each SKU-type/purchase pair through the action between pausing and resuming the
 * interval. It then emits resume's result, or null when there is no interval.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.Purchase
import com.yh.sdk.pay.google.interval.Interval

import kotlinx.coroutines.flow.FlowCollector

class VerifiedPurchaseCollector<T>(
    private val collector: FlowCollector<Unit?>,
    private val interval: Interval?,
    private val action: PayGoogleAction
) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val (type, purchase) = value as Pair<String, Purchase>
        interval?.pause()
        // If this throws, the interval is not resumed.
        action.verifyPurchase(type, purchase)
        collector.emit(interval?.run { resume() })
    }
}
