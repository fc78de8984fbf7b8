/*
 * Mutable holder for one payment's state: ids, chosen product details, the purchase, retrieve flag
 * and three separate error codes, all null until set.
 */
package com.yh.sdk.pay.google.bean

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

class PayStepInfo {
    var countryId: String? = null
    var roleId: String? = null
    var skuDetail: ProductDetails? = null
    var payId: String? = null
    var purchase: Purchase? = null
    var verifyErrorCode: Int? = null
    var payErrorCode: Int? = null
    var purchaseErrorCode: Int? = null
    var isRetrieve: Boolean? = null
}
