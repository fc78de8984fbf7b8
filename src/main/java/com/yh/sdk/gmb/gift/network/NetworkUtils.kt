/*
 * Builds and posts the gift-code exchange request. The request is a JSON body with roleId and
 * giftcode keys. It goes to the gift base URL plus the giftcodes path, with a fixed SDK version
 * header.
 */
package com.yh.sdk.gmb.gift.network

import com.yh.sdk.common.util.HttpUtils
import com.yh.sdk.gmb.gift.YHGmbGiftCode
import com.yh.sdk.intl.network.callback.YHJsonResponseCallback
import org.json.JSONObject

object NetworkUtils {

    private const val API_GIFT_CODE: String = "/apis/v1/giftcodes"

    /**
     * Returns a new map on each call, so one request's headers never leak into another.
     */
    private fun getGmbCommonHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = mutableMapOf()
        headers["x-yh-sdk-version"] = "2.3.7"

        return headers
    }

    /**
     * 兑换礼品码
     *
     * @param roleId   角色id
     * @param giftCode 礼品码
     */
    fun <T> exchangeGiftCode(
        roleId: String,
        giftCode: String,
        callback: YHJsonResponseCallback<T>
    ) {
        val body = JSONObject()
        body.put("roleId", roleId)
        // The wire key is lowercase giftcode, unlike the Kotlin parameter name.
        body.put("giftcode", giftCode)

        HttpUtils.postJson(
            YHGmbGiftCode.sharedInstance().giftBaseUrl,
            API_GIFT_CODE,
            true,
            body.toString(),
            getGmbCommonHeaders(),
            null,
            callback
        )
    }

}
