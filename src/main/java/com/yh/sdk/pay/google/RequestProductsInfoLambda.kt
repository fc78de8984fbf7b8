/*
 * A function object that adds one entry per ProductDetails to the shared result JSON, keyed by
 * product id; a repeated id overwrites the earlier entry.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.ProductDetails
import org.json.JSONObject

class RequestProductsInfoLambda(private val resultJson: JSONObject) : (ProductDetails) -> Unit {
    override fun invoke(productDetails: ProductDetails) {
        val obj = JSONObject()
        obj.put("price", PayGoogle.run { productDetails.priceAmountMicros() })
        obj.put("iso_currency_code", PayGoogle.run { productDetails.priceCurrencyCode() })
        resultJson.put(productDetails.productId, obj)
    }
}
