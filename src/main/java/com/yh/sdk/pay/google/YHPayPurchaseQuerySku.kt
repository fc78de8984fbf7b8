/*
 * Flow body that looks up one product's details by skuType and productId and emits that single
 * ProductDetails value.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.ProductDetails

import kotlinx.coroutines.flow.FlowCollector

internal class YHPayPurchaseQuerySku(
    private val payGoogleAction: PayGoogleAction,
    private val skuType: String?,
    private val productId: String
) {

    suspend operator fun invoke(collector: FlowCollector<ProductDetails>) {
        collector.emit(payGoogleAction.querySkuDetail(skuType, productId))
    }

}
