/*
 * Sends the two payment backend requests, starting a payment and verifying a Google order, as JSON
 * POSTs through HttpUtils.postJsonSync. Each request goes to PayGoogle's baseUrl, which setup sets
 * to the configured base plus "/google", and returns the HttpResponse directly.
 */
package com.yh.sdk.pay.google

import com.yh.sdk.common.network.bean.HttpResponse
import com.yh.sdk.common.util.HttpUtils
import org.json.JSONObject

// 支付接口
object PayHttp {

    // 发起支付
    private const val API_PAYMENTS = "/apis/v2/payments"

    // 验证订单
    private const val API_VERIFY_ORDER = "/apis/v2/verifyOrder"

    /**
     * API.发起支付
     *
     * @param roleId 角色 id
     */
    fun payments(
        roleId: String,
        productId: String?,
        subscriptionId: String?): HttpResponse {
        // With org.json, putting a null value removes the key. For example, roleId "r1", productId
        // "p1" and a null subscriptionId give {"roleId":"r1","productId":"p1"}.
        val data = JSONObject().apply {
            put("roleId", roleId)
            put("productId", productId)
            put("subscriptionId", subscriptionId)
        }

        // Before PayGoogle.setup runs, baseUrl is an empty string, so only the API path is passed
        // as the location.
        return HttpUtils.postJsonSync(
            PayGoogle.sharedInstance.baseUrl,
            API_PAYMENTS,
            true,
            data.toString(),
            null,
            null
        )
    }

    /**
     * API.验证订单
     *
     * @param orderId 订单 id
     * @param token purchase token
     * @param roleId 角色 id
     * @param payId 支付订单
     * @param productId 商品
     * @param subscriptionId 订阅 id
     */
    fun verifyOrder(
        orderId: String?,
        token: String,
        roleId: String?,
        payId: String?,
        productId: String?,
        subscriptionId: String?
    ): HttpResponse {
        // Any null argument is left out of the body, because a null put removes the key. token is
        // the only field that is always present.
        val data = JSONObject().apply {
            put("orderId", orderId)
            put("token", token)
            put("roleId", roleId)
            put("payId", payId)
            put("productId", productId)
            put("subscriptionId", subscriptionId)
        }
        // Posts to the verifyOrder path under the same baseUrl as payments.
        return HttpUtils.postJsonSync(
            PayGoogle.sharedInstance.baseUrl,
            API_VERIFY_ORDER,
            true,
            data.toString(),
            null,
            null
        )
    }

}
