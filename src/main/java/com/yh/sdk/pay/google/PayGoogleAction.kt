/*
 * Runs one Google Play purchase for the SDK: it looks up product details, asks the server for a
 * pay id, launches the billing flow and waits on a listener for the result, then has the server
 * verify the order before acknowledging or consuming it. Each step writes what it learned into
 * mActionExtras and mPayStepInfo and fires an analytics event from that step info. queryPayId
 * takes the ProductDetails that querySkuDetail returns, and purchase takes both. Server calls are
 * retried up to YH_SERVER_MAX_RETRY_COUNT times. paySuccess or payFailed turns the collected
 * extras into a JSON result and hands it to the shared PayGoogle callback.
 */
package com.yh.sdk.pay.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.pay.google.bean.PayStepInfo
import com.yh.sdk.pay.google.interval.Interval
import com.yh.sdk.pay.google.ui.ProgressUI
import com.yh.sdk.pay.google.utils.PayAnalytics
import com.yh.sdk.pay.google.utils.PayLogUtils
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * isRetrieve is stored in both the extras and the step info, so it appears in every result that
 * extractData builds.
 */
class PayGoogleAction(private val isRetrieve: Boolean = false) {

    private var mProgressUI: ProgressUI? = null
    /**
     * Each step adds keys to this map; extractData later copies only product_id, is_retrieve,
     * pay_id and google_order_id from it.
     */
    private val mActionExtras: MutableMap<String, Any?> = mutableMapOf()
    internal var mPayStepInfo = PayStepInfo()

    /**
     * The cast returns the same map, not a copy, so callers see keys added by later steps.
     */
    val extras get() = mActionExtras as Map<String, Any?>

    /**
     * The role id is read once here; queryPayId and verifyPurchase read PayGoogle's roleId again
     * for each request.
     */
    init {
        mActionExtras["role_id"] = PayGoogle.sharedInstance.roleId
        mActionExtras["is_retrieve"] = isRetrieve

        mPayStepInfo.isRetrieve = isRetrieve
        mPayStepInfo.roleId = PayGoogle.sharedInstance.roleId
        mPayStepInfo.countryId = YHSDK.sharedInstance().region
    }

    companion object {
        const val YH_SERVER_MAX_RETRY_COUNT = 4
        const val YH_EMPTY_PAY_ID = "00000000-0000-0000-0000-000000000000"
        const val YH_PAY_TIMEOUT = 60L
    }

    /**
     * The product id is sent as the in-app argument or the subscription argument, chosen by
     * productType; the other argument is null.
     */
    suspend fun queryPayId(skuDetail: ProductDetails): String {
        mActionExtras["sku_detail"] = skuDetail.toString()
        val skuType = skuDetail.productType
        val skuId = skuDetail.productId
        val isInApp = skuType == BillingClient.ProductType.INAPP

        var count = YH_SERVER_MAX_RETRY_COUNT
        var replyPayId: String? = null
        // Every attempt that gets a non-200 response, a non-zero code or an empty payId costs one
        // count, and codes 6008 or 6009 throw at once. For example, three empty payIds followed by
        // a valid one leave count at 1 at the break, so that id is returned.
        while (count > 0) {
            val response = PayHttp.payments(
                PayGoogle.sharedInstance.roleId,
                if (isInApp) skuId else null,
                if (isInApp) null else skuId
            )

            if (response.code == 200) {
                val bodyJson = JSONObject(response.body)
                // A body without "code" reads as 2 and is retried like any other failure.
                val code = bodyJson.optInt("code", 2)
                if (code == 0) {
                    val dataJson = bodyJson.optJSONObject("data")
                    replyPayId = dataJson?.optString("payId")
                    if (replyPayId.isNullOrEmpty()) {
                        count--
                        continue
                    }
                    break
                } else if (code == 6008 || code == 6009) {
                    throw CodeException(code, bodyJson.toString())
                }
            }
            count--
        }

        // after all retries fail, fall back to the empty pay id
        val payId = if (count <= 0) {
            YH_EMPTY_PAY_ID
        } else {
            // replyPayId is non-null here because break is reached only after the empty check.
            replyPayId!!
        }
        mPayStepInfo.payId = payId
        PayAnalytics.run { mPayStepInfo.trackGetOrderPayId() }
        return payId
    }

    // if present, try to get detail by skuType.
    // else get by inapp, if not present, get by subs.
    suspend fun querySkuDetail(skuType: String?, productId: String?): ProductDetails {
        // productId must be non-null, because the !! calls below throw otherwise.
        mActionExtras["sku_type"] = skuType
        mActionExtras["product_id"] = productId
        var detailList: List<ProductDetails>?
        if (skuType != null) {
            detailList = PayGoogle.sharedInstance.querySkuDetailBySkuType(skuType, productId!!)
        } else {
            detailList = PayGoogle.sharedInstance.querySkuDetailBySkuType(BillingClient.ProductType.INAPP, productId!!)
            if (detailList.isNullOrEmpty()) {
                detailList = PayGoogle.sharedInstance.querySkuDetailBySkuType(BillingClient.ProductType.SUBS, productId!!)
            }
        }
        // Only the first returned detail is used; no result at all raises CodeException(-3).
        val skuDetail = detailList?.firstOrNull()
        if (skuDetail == null) {
            throw CodeException(-3)
        }
        mPayStepInfo.skuDetail = skuDetail
        PayAnalytics.run { mPayStepInfo.trackGetOrderInfo() }
        return skuDetail
    }

    /**
     * With a null type, in-app results come first, then subscriptions; a null list from either
     * query is skipped, and an empty merge throws SDK_NOT_FOUND_PRODUCT.
     */
    suspend fun querySkuDetails(skuType: String?, productIds: List<String>): List<ProductDetails> {
        if (skuType != null) {
            val list = PayGoogle.sharedInstance.querySkuDetailsBySkuType(skuType, productIds)
            if (list.isNullOrEmpty()) {
                throw CodeException(PayCodes.SDK_NOT_FOUND_PRODUCT)
            }
            return list
        } else {
            var list: MutableList<ProductDetails> = mutableListOf()
            var inapps = PayGoogle.sharedInstance.querySkuDetailsBySkuType(BillingClient.ProductType.INAPP, productIds)
            inapps?.let {
                list.addAll(it)
            }
            var subs = PayGoogle.sharedInstance.querySkuDetailsBySkuType(BillingClient.ProductType.SUBS, productIds)
            subs?.let {
                list.addAll(it)
            }
            if (list.isEmpty()) {
                throw CodeException(PayCodes.SDK_NOT_FOUND_PRODUCT)
            }
            return list
        }
    }

    suspend fun purchase(activity: Activity, skuDetail: ProductDetails, payId: String): Purchase? {
        mActionExtras["pay_id"] = payId
        mActionExtras["sku_detail"] = skuDetail.toString()
        // A launch result other than OK throws before any listener is registered, so the coroutine
        // never suspends in that case.
        val result = PayGoogle.sharedInstance.purchaseBySkuType(activity, skuDetail, payId)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            throw CodeException(result)
        }

        // The coroutine suspends until the listener registered under payId handles an event. The
        // listener returns false only for an OK event whose purchase lists another product; such
        // an event does not resume the coroutine and leaves the listener registered.
        val purchase = suspendCoroutine<Purchase?> { cont ->
            val onPurchaseListener = { billingResult: BillingResult,
                                       purchase: Purchase? ->
                var handled = true
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    // An OK event with a null purchase is accepted and resumes with null.
                    if (purchase == null || purchase.products.contains(skuDetail.productId)) {

                        cont.resume(purchase)
                    } else {
                        // OK but with another skuDetail.
                        handled = false
                    }
                } else {
                    // handled stays true on this error path, so the error code is still recorded
                    // and the listener removed.
                    cont.resumeWithException(CodeException(billingResult))
                }

                if (handled) {
                    mPayStepInfo.purchase = purchase
                    mPayStepInfo.purchaseErrorCode = CodeException.googleCodeTransform(billingResult.responseCode)
                    PayAnalytics.run { mPayStepInfo.trackGetOrderResult() }
                    // remove listener
                    PayGoogle.sharedInstance.removePurchaseListener(payId)
                }
                handled
            }
            // wait for the purchase result.
            PayGoogle.sharedInstance.addPurchaseListener(payId, onPurchaseListener)
        }

        // The result is null when Play reported OK without a purchase object.
        return purchase

    }

    // if productId is empty, return all purchases of skuType, or of both inapp and subs.
    // else find the purchase of productId by skuType, or by inapp and then by subs.
    suspend fun queryPurchases(skuType: String?, productId: String?): List<Pair<String, Purchase>>? {
        // An empty productId returns every purchase from inside the branch; otherwise the branch
        // yields at most one matching pair.
        mActionExtras["sku_type"] = skuType
        mActionExtras["product_id"] = productId
        val purchaseHistoryRecord = if (productId.isNullOrEmpty()) {
            val purchaseHistoryRecord = mutableListOf<Pair<String, Purchase>>()
            if (!skuType.isNullOrEmpty()) {
                purchaseHistoryRecord.addAll(PayGoogle.sharedInstance.queryPurchasesBySkuType(skuType))
                return purchaseHistoryRecord
            } else {
                purchaseHistoryRecord.addAll(PayGoogle.sharedInstance.queryPurchasesBySkuType(BillingClient.ProductType.INAPP))
                purchaseHistoryRecord.addAll(PayGoogle.sharedInstance.queryPurchasesBySkuType(BillingClient.ProductType.SUBS))
                return purchaseHistoryRecord
            }
        } else {
            if (!skuType.isNullOrEmpty()) {
                // Only the first purchase whose products include productId is kept.
                PayGoogle.sharedInstance.queryPurchasesBySkuType(skuType).firstOrNull() { it.second.products.contains(productId) }
            } else {
                PayGoogle.sharedInstance.queryPurchasesBySkuType(BillingClient.ProductType.INAPP)
                    .firstOrNull() { it.second.products.contains(productId) }
                    ?: PayGoogle.sharedInstance.queryPurchasesBySkuType(BillingClient.ProductType.SUBS)
                        .firstOrNull() { it.second.products.contains(productId) }
            }
        }

        // A single match becomes a one-element list, and no match returns null rather than an
        // empty list.
        return purchaseHistoryRecord?.let { arrayListOf(it) }

    }

    // verify order to YH server.
    // this also consume or acknowledge purchase.
    suspend fun verifyPurchase(skuType: String?, purchase: Purchase) {
        val verifySkuType = skuType ?: purchase.accountIdentifiers?.obfuscatedProfileId
        val bizVerifySkuType = if (verifySkuType.isNullOrEmpty() && purchase.products.isNotEmpty()) {
            querySkuDetail(null, purchase.products.first()).productType
        } else {
            verifySkuType
        }
        mActionExtras["sku_type"] = bizVerifySkuType
        mActionExtras["purchase"] = purchase.toString()
        mActionExtras["google_order_id"] = purchase.orderId

        mPayStepInfo.purchase = purchase

        PayAnalytics.run { mPayStepInfo.trackOrderCheckLaunch() }
        // Any type other than INAPP, including null, takes the subscription path. There an
        // already-acknowledged purchase throws -1007 before the server is asked.
        if (bizVerifySkuType == BillingClient.ProductType.INAPP) {
            if (!purchase.isAcknowledged) {
                PayGoogle.sharedInstance.ackPurchase(purchase)
            }
        } else {
            if (purchase.isAcknowledged) {
                throw CodeException(-1007)
            }
        }

        // Try to verify purchase to YH server.
        val skuId = purchase.products.firstOrNull()
        val inapp = bizVerifySkuType == BillingClient.ProductType.INAPP
        val inappSkuId = if (inapp) skuId else null
        val subsSkuId = if (inapp) null else skuId
        var payId = purchase.accountIdentifiers?.obfuscatedAccountId
        mActionExtras["pay_id"] = payId
        var isSuccess = false
        var verifyErrorCode = -1
        var verifyErrorMsg = ""
        var count = YH_SERVER_MAX_RETRY_COUNT
        // Code 0 succeeds. Codes 6008 and 6009 stop the loop without success. Code 6002 consumes
        // or acknowledges the purchase and tracks the order end, but still stops without success,
        // so the method throws with 6002. Any other code, or an HTTP failure (recorded as -4), is
        // retried.
        while (count > 0) {
            val response = PayHttp.verifyOrder(purchase.orderId, purchase.purchaseToken, PayGoogle.sharedInstance.roleId, payId, inappSkuId, subsSkuId)
            if (response.code == 200) {
                val bodyJson = JSONObject(response.body)
                val code = bodyJson.optInt("code", 2)
                verifyErrorCode = code
                verifyErrorMsg = bodyJson.toString()
                if (code == 0) {
                    isSuccess = true
                    break
                } else if (code == 6008 || code == 6009) {
                    break
                } else if (code == 6002) {
                    if (inapp) {
                        PayGoogle.sharedInstance.consumePurchase(purchase)
                    } else {
                        PayGoogle.sharedInstance.ackPurchase(purchase)
                    }
                    PayAnalytics.run { mPayStepInfo.trackOrderEnd() }
                    break
                }
            } else {
                verifyErrorCode = -4
                verifyErrorMsg = response.error
            }
            count--
        }

        // Every iteration sets verifyErrorCode, so the exception carries the code from the last
        // attempt.
        if (!isSuccess) {
            mPayStepInfo.verifyErrorCode = verifyErrorCode
            PayAnalytics.run { mPayStepInfo.trackOrderCheckFail() }
            throw CodeException(verifyErrorCode, verifyErrorMsg)
        }
        PayAnalytics.run { mPayStepInfo.trackOrderCheckSuccess() }

        // This runs only after a verified order: subscriptions are acknowledged and in-app
        // purchases consumed, and a non-OK billing result throws even though the server accepted
        // the order.
        if (bizVerifySkuType != BillingClient.ProductType.INAPP) {
            val ackPurchaseResult = PayGoogle.sharedInstance.ackPurchase(purchase)
            if (ackPurchaseResult.responseCode != BillingClient.BillingResponseCode.OK) {
                throw CodeException(ackPurchaseResult)
            }
        } else {
            val consumeResult = PayGoogle.sharedInstance.consumePurchase(purchase)
            if (consumeResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                throw CodeException(consumeResult.billingResult)
            }
        }
        PayAnalytics.run { mPayStepInfo.trackOrderEnd() }
    }

    fun showProgressUI() {
        // A progress UI that is still showing is kept, which prevents stacked dialogs; otherwise a
        // new one opens on the current top activity.
        mProgressUI?.let { ui ->
            if (ui.isShowing) return
        }
        val activity = YHSDK.sharedInstance().topActivity
        mProgressUI = ProgressUI(activity).apply { show() }
    }

    fun hideProgressUI() {
        mProgressUI?.dismiss()
        // Clearing the reference lets the next showProgressUI create a fresh dialog.
        mProgressUI = null
    }

    fun newInterval(): Interval {
        // YH_PAY_TIMEOUT is passed as the last argument.
        return Interval(1, 1, TimeUnit.SECONDS, YH_PAY_TIMEOUT)
    }

    fun paySuccess() {
        PayAnalytics.run { mPayStepInfo.trackOrderSuccess() }
        PayLogUtils.i("googlePaySuccess", mapOf("data" to mActionExtras))
        // Success is reported as code 0 with a null error message.
        PayGoogle.sharedInstance.payCallback(extractData(0, null, mActionExtras))
    }

    fun payFailed(e: Throwable?) {
        var errMsg: String? = null
        var code: Int = -1
        // A Throwable that is not a CodeException, or a null one, is reported with code -1 and a
        // null googleResult.
        if (e is CodeException) {
            errMsg = e.result.toString()
            code = e.code
        }
        mPayStepInfo.payErrorCode = code

        PayAnalytics.run { mPayStepInfo.trackOrderFail() }
        PayLogUtils.i("googlePayFailed",
            mutableMapOf("code" to code, "message" to e?.message, "googleResult" to errMsg, "data" to mActionExtras))
        PayGoogle.sharedInstance.payCallback(extractData(code, e?.message, mActionExtras))
    }

    /**
     * JSONObject.put with a null value removes the key, so an absent extra or a null errMsg is
     * left out of the result rather than written as null.
     */
    private fun extractData(code: Int, errMsg: String?, extra: Map<String, Any?>?): JSONObject {
        val result = JSONObject()
        result.put("code", code)
        result.put("err_msg", errMsg)
        listOf("product_id", "is_retrieve", "pay_id", "google_order_id")
            .forEach { result.put(it, if (extra.isNullOrEmpty()) null else extra[it]) }
        return result
    }
}
