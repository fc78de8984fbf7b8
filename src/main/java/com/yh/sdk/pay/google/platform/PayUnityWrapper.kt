/*
 * Bridges Unity calls to YHPay and returns the results to Unity as JSON text messages. Each entry
 * point logs the call first and then forwards it to YHPay. Asynchronous results go back under one
 * of three fixed Unity callback names. The product and subscription queries send {"code", "data"}
 * on success but only {"code"} on failure. Purchase results reach Unity only through the listener
 * given to setup, because purchase and purchaseRetrieve send nothing themselves.
 */
package com.yh.sdk.pay.google.platform

import com.yh.sdk.common.callback.InnerCallback
import com.yh.sdk.intl.UnityWrapper
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.pay.google.PayCodes
import com.yh.sdk.pay.google.YHPay
import com.yh.sdk.pay.google.utils.PayLogUtils
import org.json.JSONObject

object PayUnityWrapper {
    /**
     * Unity receiver method names, passed to UnityWrapper.sendMessage together with a JSON string.
     */
    const val UNITY_PAY_CALLBACK = "OnPayCallback"
    const val UNITY_PAY_REQUEST_PRODUCTS_CALLBACK = "OnRequestProductsInfoCallback"
    const val UNITY_PAY_REQUEST_EFFECTIVE_SUBS_CALLBACK = "OnRequestEffectiveSubsCallback"

    /**
     * 初始化支付
     */
    @JvmStatic
    fun setup(baseUrl: String, roleId: String) {
        PayLogUtils.unityInvokeDebug("setup", mapOf("baseUrl" to baseUrl, "roleId" to roleId))

        // Whatever YHPay hands this listener is sent as its toString() form.
        YHPay.setup(baseUrl, roleId) {
            UnityWrapper.sendMessage(UNITY_PAY_CALLBACK, it.toString())
        }
    }

    /**
     * 从谷歌商店拉取商品信息,需要拉到商品,才能发起支付
     */
    @JvmStatic
    fun requestProductsInfo(productsJson: String) {
        PayLogUtils.unityInvokeDebug("requestProductsInfo")

        // Expects input such as {"inapp":["a","b"],"subs":["c"]}. Invalid JSON throws here, before
        // YHPay is called.
        val json = JSONObject(productsJson)
        // If the "inapp" key is missing or is not an array, the result is null rather than an
        // empty list. Non-string entries become their text form.
        val inapp = json.optJSONArray("inapp")?.let { productArray ->
            return@let MutableList(productArray.length()) {
                productArray.optString(it)
            }
        }

        val subs = json.optJSONArray("subs")?.let { productArray ->
            return@let MutableList(productArray.length()) {
                productArray.optString(it)
            }
        }
        YHPay.requestProductsInfo(inapp, subs, object : InnerCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val returnJson = JSONObject()
                returnJson.put("code", PayCodes.SUCCESS)
                returnJson.put("data", data)
                UnityWrapper.sendMessage(UNITY_PAY_REQUEST_PRODUCTS_CALLBACK, returnJson.toString())
            }

            // The failure message is dropped, so Unity sees only the code.
            override fun onFailure(code: Int, message: String?) {
                val returnJson = JSONObject()
                returnJson.put("code", code)
                UnityWrapper.sendMessage(UNITY_PAY_REQUEST_PRODUCTS_CALLBACK, returnJson.toString())
            }
        })
    }

    /**
     * 谷歌商店中获取所有已购买的订阅商品
     */
    @JvmStatic
    fun requestEffectiveSubs() {
        PayLogUtils.unityInvokeDebug("requestEffectiveSubs")
        YHPay.requestEffectiveSubs(object : InnerCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val returnJson = JSONObject()
                returnJson.put("code", PayCodes.SUCCESS)
                returnJson.put("data", data)
                UnityWrapper.sendMessage(UNITY_PAY_REQUEST_EFFECTIVE_SUBS_CALLBACK, returnJson.toString())
            }

            override fun onFailure(code: Int, message: String?) {
                val returnJson = JSONObject()
                returnJson.put("code", code)
                UnityWrapper.sendMessage(UNITY_PAY_REQUEST_EFFECTIVE_SUBS_CALLBACK, returnJson.toString())
            }
        })
    }

    /**
     * 发起支付
     */
    @JvmStatic
    fun purchase(productType: String, productId: String) {
        PayLogUtils.unityInvokeDebug("purchase", mapOf("productType" to productType, "productId" to productId))
        // The purchase runs against the activity held by YHSDK's shared instance.
        val activity = YHSDK.sharedInstance().activity
        YHPay.purchase(activity, productType, productId)
    }

    /**
     * 查询订单最新状态
     */
    @JvmStatic
    fun purchaseRetrieve(productType: String?, productId: String?) {
        PayLogUtils.unityInvokeDebug("purchaseRetrieve", mapOf("productType" to productType, "productId" to productId))
        // Both arguments may be null; they are passed on unchanged.
        YHPay.purchaseRetrieve(productType, productId)
    }

    /**
     * 前往google play订阅
     */
    @JvmStatic
    fun goToGoogleStoreSubs() {
        PayLogUtils.unityInvokeDebug("goToGoogleStoreSubs")

        YHPay.goToGoogleStoreSubs()
    }
}
