/*
 * Exposes Google Play billing operations (setup, product lookup, purchase, retrieval of earlier
 * purchases and opening subscription management) and runs each one on payCoroutineScope. Setup
 * stores the base URL, role id and listener in PayGoogle, then connects, loads the billing config
 * and retrieves earlier purchases, in that order. A purchase first runs a retrieval job and only
 * then builds a chain of flows: query the SKU, map its details, launch billing, filter, verify.
 * Each operation reports its outcome through a PayGoogleAction, and a shared Interval ties the
 * progress UI to how long the purchase takes.
 */
package com.yh.sdk.pay.google

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.android.billingclient.api.Purchase
import com.yh.sdk.common.callback.InnerCallback
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.pay.google.interval.Interval
import com.yh.sdk.pay.google.utils.PayLogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import org.json.JSONObject

object YHPay {

    @JvmStatic
    fun setup(baseUrl: String, roleId: String, listener: ((result: JSONObject) -> Unit)? = null) {
        PayGoogle.sharedInstance.setup(baseUrl, roleId, listener)

        // runCatching swallows any failure of the connection, config or retrieval step, so setup
        // reports no error to the caller or the listener.
        payCoroutineScope.launch {
            runCatching {
                PayGoogle.sharedInstance.startConnection()
                PayGoogle.sharedInstance.getBillingConfig()
                purchaseRetrieveFlow()
            }
        }
    }

    /**
     * 支持查询多个商品信息时，全部返回
     * @param inappProductIds 内购商品
     * @param subsProductIds 订阅商品
     * @param callback callback
     */
    @JvmStatic
    fun requestProductsInfo(inappProductIds: List<String>? = null, subsProductIds: List<String>? = null, callback: InnerCallback<JSONObject>? = null) {
        payCoroutineScope.launch {
            val payGoogleAction = PayGoogleAction()
            val result = JSONObject()
            try {
                // Each query runs only when its id list is non-null; the inapp query runs before
                // the subs query.
                val inappSkuDetails = inappProductIds?.let { payGoogleAction.querySkuDetails("inapp", it) }
                val subsSkuDetails = subsProductIds?.let { payGoogleAction.querySkuDetails("subs", it) }
                // The handler writes every detail into the one shared result object, inapp entries
                // first and then subs, and that object is returned on success.
                val handler = RequestProductsInfoLambda(result)
                inappSkuDetails?.forEach { handler(it) }
                subsSkuDetails?.forEach { handler(it) }
                PayLogUtils.i("requestProductsInfoSuccess", mapOf("data" to payGoogleAction.extras))
                callback?.onSuccess(result)
            } catch (throwable: Throwable) {
                val failedLog = RequestProductsInfoFailedLog(payGoogleAction)
                // A CodeException keeps its own code and message; any other throwable is reported
                // as SDK_UNKNOWN_ERROR with its message.
                if (throwable is CodeException) {
                    failedLog(throwable.code, throwable.message)
                    callback?.onFailure(throwable.code, throwable.message)
                } else {
                    failedLog(PayCodes.SDK_UNKNOWN_ERROR, throwable.message)
                    callback?.onFailure(PayCodes.SDK_UNKNOWN_ERROR,  throwable.message)
                }
            }
        }
    }

    fun requestEffectiveSubs(callback: InnerCallback<JSONObject>? = null) {
        payCoroutineScope.launch {
            com.yh.sdk.pay.google.requestEffectiveSubs(callback)
        }
    }

    @JvmStatic
    fun purchase(activity: Activity, productType: String, productId: String) {
        val payGoogleAction = PayGoogleAction()
        // The interval starts before the coroutine is launched, so it covers the progress UI and
        // the retrieval job.
        val interval = payGoogleAction.newInterval()
        interval.start()
        payCoroutineScope.launch {
            val skuType = ProductType.transformToSkuType(productType)

            withContext(Dispatchers.Main) { YHPayPurchaseShowProgress(payGoogleAction)(this) }

            // The retrieval runs as a child job and join waits for it. The new purchase flow is
            // built only when that job ends cancelled; if it completes normally, no purchase is
            // made.
            val job = launch {
                PurchaseRetrieveJob(skuType, productId, interval).run()
            }

            job.join()

            if (job.isCancelled) {
                flow {
                    YHPayPurchaseQuerySku(payGoogleAction, skuType, productId)(this)
                }.let { result -> YHPayPurchaseMapDetails(result, interval, payGoogleAction) }
                    .let { result -> YHPayPurchaseMapPurchase(result, interval, payGoogleAction, activity) }
                    .transform { result -> PurchaseFilterCollector<Purchase?>(this).emit(result) }
                    .let { result -> YHPayPurchaseMapVerified(result, interval, payGoogleAction, skuType) }
                    .catch { e -> payGoogleAction.payFailed(e) }
                    .collect {
                        // paySuccess runs once for each verified item that reaches collect.
                        payGoogleAction.paySuccess()
                    }
            }
        }.invokeOnCompletion {
            // This runs on normal completion, failure or cancellation, so the interval is always
            // closed and the progress UI hidden.
            interval.close()
            payGoogleAction.hideProgressUI()
        }
        // The finish callback also hides the progress UI, so hideProgressUI may be called both
        // here and on completion.
        interval.finish {
            payGoogleAction.hideProgressUI()
        }
    }

    @JvmStatic
    fun purchaseRetrieve(productType: String? = null, productId: String? = null) {
        payCoroutineScope.launch {
            val skuType = ProductType.transformToSkuType(productType)
            purchaseRetrieveFlow(skuType, productId)
        }
    }

    @JvmStatic
    suspend fun purchaseRetrieveFlow(skuType: String? = null, productId: String? = null, interval: Interval? = null) {
        val payGoogleAction = PayGoogleAction(true)
        // A null skuType or productId is passed through unchanged to queryPurchases.
        flow {
            emit(payGoogleAction.queryPurchases(skuType, productId))
        }.transform { purchases ->
            PurchaseListFilterCollector<List<Pair<String, Purchase>>?>(this).emit(purchases)
        }.transform { purchases ->
            // emit each (skuType, purchase) pair on its own; cancel when there is none
            PairEmitCollector<List<Pair<String, Purchase>>?>(this).emit(purchases)
        }.transform { pair ->
            VerifiedPurchaseCollector<Pair<String, Purchase>>(this, interval, payGoogleAction).emit(pair)
        }.catch { throwable ->
            payGoogleAction.payFailed(throwable)
        }.collect {
            // paySuccess is called once per verified (skuType, purchase) pair. Any throwable from
            // the chain goes to payFailed instead.
            payGoogleAction.paySuccess()
        }
    }

    @JvmStatic
    fun goToGoogleStoreSubs() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://play.google.com/store/account/subscriptions")
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context, not from an Activity.
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
        YHSDK.sharedInstance().application.startActivity(intent)
    }
}
