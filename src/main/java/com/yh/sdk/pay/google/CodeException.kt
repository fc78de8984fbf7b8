/*
 * Maps Google Play Billing response codes onto the payment SDK's own error codes and carries them
 * as a throwable. Billing results become CodeException through the secondary constructor, which
 * keeps the original BillingResult for inspection.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult

/**
 * code holds a PayCodes value when built from a BillingResult. The primary constructor takes any
 * integer as given, for example -1003 for a disconnect.
 */
class CodeException(val code: Int, override val message: String? = null) : Throwable(message) {

    /**
     * Set only by the BillingResult constructor, so it stays null when the exception is built from
     * a bare code.
     */
    var result: BillingResult? = null

    /**
     * The code is translated and the message is the BillingResult's string form. For example,
     * USER_CANCELED becomes code -2 (SDK_USER_CANCEL).
     */
    constructor(result: BillingResult) : this(googleCodeTransform(result.responseCode), result.toString()) {
        this.result = result
    }

    companion object {

        /**
         * 转换 Google Code 为支付 sdk 错误码
         */
        fun googleCodeTransform(code: Int?): Int {
            // The OK response maps to SUCCESS (0), so a CodeException built from a successful
            // result carries code 0.
            return when (code) {
                BillingResponseCode.OK -> {
                    PayCodes.SUCCESS
                }
                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    PayCodes.GOOGLE_ITEM_ALREADY_OWNED
                }
                BillingResponseCode.USER_CANCELED -> {
                    PayCodes.SDK_USER_CANCEL
                }
                BillingResponseCode.ERROR -> {
                    PayCodes.GOOGLE_ERROR
                }
                BillingResponseCode.SERVICE_DISCONNECTED -> {
                    PayCodes.GOOGLE_SERVICE_DISCONNECTED
                }
                // Network errors and service timeouts share one SDK code, -1001, so callers cannot
                // tell them apart by code alone.
                BillingResponseCode.NETWORK_ERROR, BillingResponseCode.SERVICE_TIMEOUT -> {
                    PayCodes.GOOGLE_SERVICE_TIMEOUT
                }
                BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    PayCodes.GOOGLE_FEATURE_NOT_SUPPORT
                }
                BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    PayCodes.GOOGLE_SERVICE_UNAVAILABLE
                }
                BillingResponseCode.BILLING_UNAVAILABLE -> {
                    PayCodes.GOOGLE_BILLING_UNAVAILABLE
                }
                BillingResponseCode.ITEM_UNAVAILABLE -> {
                    PayCodes.GOOGLE_ITEM_UNAVAILABLE
                }
                else -> {
                    PayCodes.GOOGLE_ERROR
                }
            }
        }

    }

}
