/*
 * A source-only annotation class used as a namespace for the SDK's product type strings, "inapp"
 * and "subs". transformToSkuType maps those strings to the BillingClient product type constants.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.BillingClient

@Retention(AnnotationRetention.SOURCE)
annotation class ProductType {

    companion object {

        /**
         * 一次性消费品
         */
        var INAPP = "inapp"

        /**
         * 订阅
         */
        var SUBS = "subs"

        /**
         * 转换为 Google SKU Type
         */
        fun transformToSkuType(productType: String?): String? {
            // Matches against the current INAPP and SUBS values. Null and any other string give
            // null.
            return when (productType) {
                INAPP -> {
                    BillingClient.ProductType.INAPP
                }
                SUBS -> {
                    BillingClient.ProductType.SUBS
                }
                else -> {
                    null
                }
            }
        }

    }

}
