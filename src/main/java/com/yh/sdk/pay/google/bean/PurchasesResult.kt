package com.yh.sdk.pay.google.bean

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Pairs a purchases query outcome with the purchases it returned.
 */
data class PurchasesResult(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>
)
