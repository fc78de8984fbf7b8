/*
 * Holds a BillingResult with its product details list, which may be null rather than empty.
 */
package com.yh.sdk.pay.google.bean

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails

data class SkuDetailsResult(
    val billingResult: BillingResult,
    val skuDetailsList: List<ProductDetails>?
)
