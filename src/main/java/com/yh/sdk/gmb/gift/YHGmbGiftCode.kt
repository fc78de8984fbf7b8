/*
 * Lazily created singleton that exchanges a gift code for a role and reports the outcome as a
 * JSONObject holding only a code field. It hands the request to NetworkUtils, which reads the
 * endpoint back from this instance's giftBaseUrl.
 */
package com.yh.sdk.gmb.gift

import com.yh.sdk.gmb.gift.network.NetworkUtils
import com.yh.sdk.intl.constant.YHCode
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.intl.network.bean.BaseResponse
import com.yh.sdk.intl.network.callback.YHJsonResponseCallback
import org.json.JSONObject
import kotlin.jvm.JvmStatic

class YHGmbGiftCode private constructor() {
    private var mGiftBaseUrl: String? = null

    /**
     * Read on first access from the SDK init options' urls JSON under key YHGmbGift, then cached,
     * so later changes to those options are not seen.
     */
    val giftBaseUrl: String
        get() {
            if (mGiftBaseUrl == null) {
                mGiftBaseUrl =
                    YHSDK.sharedInstance().initOptions.urlsJson.optString("YHGmbGift")

            }
            return mGiftBaseUrl!!
        }


    fun exchangeGiftCode(
        roleId: String?,
        giftCode: String?,
        callback: ((JSONObject) -> Unit)?
    ) {
        // One result object is built per call and filled by whichever callback fires.
        val result = JSONObject()
        // Null role ids or codes are sent as empty strings rather than rejected.
        NetworkUtils.exchangeGiftCode(
            roleId ?: "",
            giftCode ?: "",
            object : YHJsonResponseCallback<kotlin.Unit>() {
                override fun onSucceed(response: BaseResponse<kotlin.Unit?>?) {
                    // Puts the server's code, or -1 when the response or its code is null.
                    result.put("code", response?.code ?: -1);
                    callback?.invoke(result)
                }

                override fun onFailed(code: Int, throwable: Throwable?) {
                    result.put("code", YHCode.NETWORK_ERROR);
                    callback?.invoke(result)
                }

            })
    }

    companion object {
        /**
         * Kotlin's by lazy uses synchronized creation by default, so concurrent first calls get
         * the same instance.
         */
        private val instance: YHGmbGiftCode by lazy { YHGmbGiftCode() }

        @JvmStatic
        fun sharedInstance(): YHGmbGiftCode {
            return instance
        }
    }
}
