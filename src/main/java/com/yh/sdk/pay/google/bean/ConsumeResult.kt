/*
 * Holds a BillingResult together with a purchase token that may be null.
 */
package com.yh.sdk.pay.google.bean

import com.android.billingclient.api.BillingResult

data class ConsumeResult(
    val billingResult: BillingResult,
    val purchaseToken: String?
)
