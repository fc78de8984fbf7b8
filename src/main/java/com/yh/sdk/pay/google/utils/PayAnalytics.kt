/*
 * Reports each step of a Google Play purchase flow as an analytics event built from a PayStepInfo.
 * Each extension function reads the receiver's role, product, price, pay id, order id, retry flag
 * and error codes. It packs them into a property map through nonMapOf, which drops null values,
 * and passes that map to trackImmediately, which forwards it to the SDK's analytics manager.
 * Prices arrive in micros and are converted to currency units with two decimals. The object keeps
 * no state, so events are sent in whatever order callers invoke these functions.
 */
package com.yh.sdk.pay.google.utils

import com.android.billingclient.api.BillingClient
import com.yh.sdk.intl.constant.PluginType
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.intl.manager.AnalyticsManager
import com.yh.sdk.pay.google.PayGoogle
import com.yh.sdk.pay.google.bean.PayStepInfo
import java.math.BigDecimal
import java.math.RoundingMode

internal object PayAnalytics {


    //region 获取订单信息
    fun PayStepInfo.trackGetOrderInfo() {
        // When skuDetail is null, every product key here becomes null and is left out of the event
        // rather than sent as null; request_info carries the product object's whole toString text.
        trackImmediately(
            "get_order_request_info", nonMapOf(
                "role_id" to roleId,
                "role_country_id" to countryId,
                "pay_item_id" to skuDetail?.productId,
                "currency_code" to skuDetail?.let { PayGoogle.run { it.priceCurrencyCode() } },
                "item_price" to skuDetail?.let { PayGoogle.run { it.priceAmountMicros() } }?.toDoublePrice(),
                "request_info" to skuDetail?.toString(),
            )
        )
    }

    /**
     * Same product keys as the request event, with pay_id in place of request_info; pay_id is
     * omitted while payId is still null.
     */
    fun PayStepInfo.trackGetOrderPayId() {
        trackImmediately(
            "get_order_pay_id", nonMapOf(
                "role_id" to roleId,
                "role_country_id" to countryId,
                "pay_item_id" to skuDetail?.productId,
                "currency_code" to skuDetail?.let { PayGoogle.run { it.priceCurrencyCode() } },
                "item_price" to skuDetail?.let { PayGoogle.run { it.priceAmountMicros() } }?.toDoublePrice(),
                "pay_id" to payId,
            )
        )
    }

    /**
     * order_result is 1 only when purchaseErrorCode equals BillingResponseCode.OK. A null code
     * therefore gives 0, and error_code is also omitted then, because takeIf keeps only codes
     * other than OK. is_retry is 1 only for isRetrieve exactly true, so null counts as 0.
     */
    fun PayStepInfo.trackGetOrderResult() {
        trackImmediately(
            "get_order_result", nonMapOf(
                "role_id" to roleId,
                "role_country_id" to countryId,
                "pay_item_id" to skuDetail?.productId,
                "currency_code" to skuDetail?.let { PayGoogle.run { it.priceCurrencyCode() } },
                "item_price" to skuDetail?.let { PayGoogle.run { it.priceAmountMicros() } }?.toDoublePrice(),
                "pay_id" to payId,
                "order_id" to purchase?.orderId,
                "order_result" to if (purchaseErrorCode == BillingClient.BillingResponseCode.OK) 1 else 0,
                "error_code" to purchaseErrorCode?.takeIf { it != BillingClient.BillingResponseCode.OK },
                "is_retry" to if (isRetrieve == true) 1 else 0,
            )
        )
    }
    //endregion

    //region 订单校验
    fun PayStepInfo.trackOrderCheckLaunch() {
        // The launch, success, end and order-success events send the same eight keys and differ
        // only in their event name.
        trackImmediately(
            "sdk_order_check_launch", nonMapOf(
                "role_id" to roleId,
                "role_country_id" to countryId,
                "pay_item_id" to skuDetail?.productId,
                "currency_code" to skuDetail?.let { PayGoogle.run { it.priceCurrencyCode() } },
                "item_price" to skuDetail?.let { PayGoogle.run { it.priceAmountMicros() } }?.toDoublePrice(),
                "pay_id" to payId,
                "order_id" to purchase?.orderId,
                "is_retry" to if (isRetrieve == true) 1 else 0,
            )
        )
    }

    fun PayStepInfo.trackOrderCheckSuccess() {
        trackImmediately(
            "sdk_order_check_success", nonMapOf(
                "role_id" to roleId,
                "role_country_id" to countryId,
                "pay_item_id" to skuDetail?.productId,
                "currency_code" to skuDetail?.let { PayGoogle.run { it.priceCurrencyCode() } },
                "item_price" to skuDetail?.let { PayGoogle.run { it.priceAmountMicros() } }?.toDoublePrice(),
                "pay_id" to payId,
                "order_id" to purchase?.orderId,
                "is_retry" to if (isRetrieve == true) 1 else 0,
            )
        )
    }

    /**
     * Adds verifyErrorCode as error_code; the key is absent whenever that code is null.
     */
    fun PayStepInfo.trackOrderCheckFail() {
        trackImmediately(
            "sdk_order_check_fail", nonMapOf(
                "role_id" to roleId,
                "role_country_id" to countryId,
                "pay_item_id" to skuDetail?.productId,
                "currency_code" to skuDetail?.let { PayGoogle.run { it.priceCurrencyCode() } },
                "item_price" to skuDetail?.let { PayGoogle.run { it.priceAmountMicros() } }?.toDoublePrice(),
                "pay_id" to payId,
                "order_id" to purchase?.orderId,
                "is_retry" to if (isRetrieve == true) 1 else 0,
                "error_code" to verifyErrorCode
            )
        )
    }
    //endregion

    //region 订单终
    fun PayStepInfo.trackOrderEnd() {
        trackImmediately(
            "sdk_order_end", nonMapOf(
                "role_id" to roleId,
                "role_country_id" to countryId,
                "pay_item_id" to skuDetail?.productId,
                "currency_code" to skuDetail?.let { PayGoogle.run { it.priceCurrencyCode() } },
                "item_price" to skuDetail?.let { PayGoogle.run { it.priceAmountMicros() } }?.toDoublePrice(),
                "pay_id" to payId,
                "order_id" to purchase?.orderId,
                "is_retry" to if (isRetrieve == true) 1 else 0,
            )
        )
    }
    //endregion

    //region 总订单
    fun PayStepInfo.trackOrderSuccess() {
        trackImmediately(
            "sdk_order_success", nonMapOf(
                "role_id" to roleId,
                "role_country_id" to countryId,
                "pay_item_id" to skuDetail?.productId,
                "currency_code" to skuDetail?.let { PayGoogle.run { it.priceCurrencyCode() } },
                "item_price" to skuDetail?.let { PayGoogle.run { it.priceAmountMicros() } }?.toDoublePrice(),
                "pay_id" to payId,
                "order_id" to purchase?.orderId,
                "is_retry" to if (isRetrieve == true) 1 else 0,
            )
        )
    }

    /**
     * Uses payErrorCode for error_code, not verifyErrorCode as the check-fail event does.
     */
    fun PayStepInfo.trackOrderFail() {
        trackImmediately(
            "sdk_order_fail", nonMapOf(
                "role_id" to roleId,
                "role_country_id" to countryId,
                "pay_item_id" to skuDetail?.productId,
                "currency_code" to skuDetail?.let { PayGoogle.run { it.priceCurrencyCode() } },
                "item_price" to skuDetail?.let { PayGoogle.run { it.priceAmountMicros() } }?.toDoublePrice(),
                "pay_id" to payId,
                "order_id" to purchase?.orderId,
                "is_retry" to if (isRetrieve == true) 1 else 0,
                "error_code" to payErrorCode
            )
        )
    }
    //endregion

    // Converts micros to currency units, rounded to two decimals
    private fun Long.toDoublePrice(): Double? = try {
        // The Double division runs before BigDecimal is built. For example, 4990000 micros becomes
        // 4.99, and 1234567 becomes 1.234567, which rounds to 1.23.
        BigDecimal(toDouble() / 1000 / 1000).setScale(2, RoundingMode.HALF_UP)
            .toDouble()
    } catch (e: Throwable) {
        // Any throwable during conversion yields null, which nonMapOf then drops, so item_price is
        // missing from the event.
        null
    }

    /**
     * Builds a map that keeps only pairs with non-null values. For a duplicate key, the last
     * non-null value wins, and the HashMap does not keep the order of the arguments.
     */
    private fun <K, V> nonMapOf(vararg pairs: Pair<K, V?>): Map<K, V> {
        // With no arguments it returns an empty map without allocating a HashMap.
        if (pairs.isEmpty()) return emptyMap()
        return HashMap<K, V>().apply {
            pairs.forEach {
                val (key, value) = it
                // A null value skips to the next pair, so its key never appears in the result.
                value ?: return@forEach
                put(key, value)
            }
        }
    }

    /**
     * Looks up the analytics manager on every call. If getManager returns null, the event is
     * dropped without any error; the third argument, 2, is passed through unchanged.
     */
    private fun trackImmediately(eventName: String, properties: Map<String, Any?>? = null) {
        (YHSDK.sharedInstance().getManager(PluginType.ANALYTICS) as AnalyticsManager?)
            ?.trackImmediately(eventName, properties, 2)
    }
}
