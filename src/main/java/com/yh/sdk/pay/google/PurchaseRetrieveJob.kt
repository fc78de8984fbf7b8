/*
 * Bundles one retrieval's SKU type, product id and interval, and passes them to
 * YHPay.purchaseRetrieveFlow on each run call.
 */
package com.yh.sdk.pay.google

import com.yh.sdk.pay.google.interval.Interval

class PurchaseRetrieveJob(
    private val skuType: String?,
    private val productId: String,
    private val interval: Interval,
) {


    suspend fun run() {
        YHPay.purchaseRetrieveFlow(skuType, productId, interval)
    }

}
