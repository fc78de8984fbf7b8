/*
 * Wraps a flow of Purchase objects so that each one is verified through
 * YHPayPurchaseMapVerifiedCollector, and the resulting flow emits one Unit per verified purchase.
 * skuType may be null and is passed unchanged to the verification call.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.Purchase
import com.yh.sdk.pay.google.interval.Interval

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class YHPayPurchaseMapVerified(
    private val flow: Flow<Purchase>,
    private val interval: Interval,
    private val payGoogleAction: PayGoogleAction,
    private val skuType: String?,
) : Flow<Unit> {

    override suspend fun collect(collector: FlowCollector<Unit>) {
        flow.collect(
            YHPayPurchaseMapVerifiedCollector(
                collector,
                interval,
                payGoogleAction,
                skuType
            )
        )
    }

}
