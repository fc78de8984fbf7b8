package com.yh.sdk.pay.google

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.yh.sdk.intl.core.YHSDK
import com.yh.sdk.pay.google.bean.ConsumeResult
import com.yh.sdk.pay.google.bean.PurchasesResult
import com.yh.sdk.pay.google.bean.SkuDetailsResult
import com.yh.sdk.pay.google.utils.PayLogUtils
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

/**
 * Shared IO-dispatcher scope. Here it runs fallback purchase verification off the billing callback
 * thread.
 */
val payCoroutineScope = CoroutineScope(Dispatchers.IO)

internal class PayGoogle private constructor() {

    // This lambda reads the listener map and the fallback, which are initialized below it. That
    // works because the client only calls it after construction has finished.
    private val mPurchaseUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (purchases.isNullOrEmpty()) {
            // With no purchases, for example a user cancel, only the earliest registered listener
            // still in the map is offered the result. The fallback also runs if that listener
            // returns anything but true, or if no listener exists.
            if (mPurchaseListener.values.firstOrNull()?.invoke(billingResult, null) != true) {
                mPurchaseListenerFallback.invoke(billingResult, null)
            }
        } else {
            for (purchase in purchases) {
                val payId = purchase.accountIdentifiers?.obfuscatedAccountId
                if (mPurchaseListener[payId]?.invoke(billingResult, purchase) != true) {
                    mPurchaseListenerFallback.invoke(billingResult, purchase)
                }
            }
        }
    }
    // Handles updates that no registered listener claimed. A non-OK result is reported as a
    // failure with its mapped code. An OK result with a null purchase does nothing.
    private val mPurchaseListenerFallback: (BillingResult, Purchase?) -> Unit =
        { billingResult, purchase ->
            val action = PayGoogleAction()
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchase?.run {
                    payCoroutineScope.launch {
                        // Purchases in any other state, such as pending, are skipped here and are
                        // neither verified nor reported.
                        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                            // runCatching turns any exception thrown by verifyPurchase into a
                            // failure, and that throwable is passed to payFailed.
                            val remake = runCatching {
                                action.verifyPurchase(null, purchase)
                            }
                            if (remake.isSuccess) {
                                action.paySuccess()
                            } else {
                                action.payFailed(remake.exceptionOrNull())
                            }
                        }
                    }
                }
            } else {
                action.payFailed(CodeException(billingResult))
            }
        }
    // The insertion-ordered map makes firstOrNull above pick the oldest registered listener. Keys
    // may be null.
    private val mPurchaseListener = linkedMapOf<String?, (BillingResult, Purchase?) -> Boolean>()
    // This is a var because startConnection replaces a CLOSED client with a new one built with the
    // same listener and pending-purchase option. Pending one-time purchases are enabled, so
    // updates can arrive in a pending state.
    internal var mBillClient: BillingClient = BillingClient.newBuilder(YHSDK.sharedInstance().application)
        .setListener(mPurchaseUpdatedListener)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()
    // Empty until setup runs.
    private var mRoleId = ""
    private var mBaseUrl = ""
    private var mYhPayListener: ((JSONObject) -> Unit)? = null
    // Collects the continuations of every coroutine waiting for a connection. One setup result
    // resumes all of them and clears the list, so later waits register fresh.
    private val mBillClientStateListener = object : BillingClientStateListener {

        private val continuations = mutableListOf<Continuation<Unit>>()

        fun attachCoroutine(continuation: Continuation<Unit>) {
            synchronized(continuations) {
                continuations.add(continuation)
            }
        }

        // On a failed setup every waiter receives the mapped code. For example,
        // BILLING_UNAVAILABLE reaches each one as CodeException(-1005).
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                resume()
            } else {
                resumeWithException(CodeException(billingResult))
            }
        }

        // -1003 is GOOGLE_SERVICE_DISCONNECTED. Only coroutines attached at that moment fail. With
        // none attached, nothing happens here, and the next startConnection finds the new state.
        override fun onBillingServiceDisconnected() {
            resumeWithException(CodeException(-1003))
        }

        // This runs under the same lock as attachCoroutine, so a continuation cannot be added
        // between the loop and clear() and then be dropped unresumed.
        private fun resume() {
            synchronized(continuations) {
                for (continuation in continuations) {
                    continuation.resume(Unit)
                }
                continuations.clear()
            }
        }

        private fun resumeWithException(t: Throwable) {
            synchronized(continuations) {
                for (continuation in continuations) {
                    continuation.resumeWithException(t)
                }
                continuations.clear()
            }
        }
    }

    val roleId: String
        get() = mRoleId
    val baseUrl: String
        get() = mBaseUrl

    // A second listener for the same payId replaces the first. The listener returns true to claim
    // an update, and otherwise the fallback runs as well. It stays registered until
    // removePurchaseListener is called.
    fun addPurchaseListener(payId: String?, listener: (BillingResult, Purchase?) -> Boolean) {
        mPurchaseListener[payId] = listener
    }

    fun removePurchaseListener(payId: String?) {
        mPurchaseListener.remove(payId)
    }

    // PayHttp calls go to the stored URL with "/google" appended, so a base of X becomes X/google.
    // The unmodified base is written under "YHPay" only when the SDK init options and their URL
    // JSON are non-null.
    fun setup(baseUrl: String, roleId: String, payListener: ((JSONObject) -> Unit)?) {
        mBaseUrl = "$baseUrl/google"
        mRoleId = roleId
        mYhPayListener = payListener
        YHSDK.sharedInstance().initOptions?.urlsJson?.putOpt("YHPay", baseUrl)
    }

    fun payCallback(json: JSONObject) {
        mYhPayListener?.invoke(json)
    }

    // Suspends until the client is connected, or throws CodeException if setup fails or the
    // service disconnects while waiting. The state check and connection start run on the main
    // dispatcher.
    suspend fun startConnection() {
        if (mBillClient.isReady) {
            return
        }
        withContext(Dispatchers.Main) {
            suspendCoroutine<Unit> {
                when (mBillClient.connectionState) {
                    BillingClient.ConnectionState.DISCONNECTED -> {
                        // The continuation is attached before startConnection, so a setup callback
                        // that arrives quickly still finds it.
                        mBillClientStateListener.attachCoroutine(it)
                        mBillClient.startConnection(mBillClientStateListener)
                    }
                    // A connection is already in progress, so the caller just waits for that setup
                    // result.
                    BillingClient.ConnectionState.CONNECTING -> {
                        mBillClientStateListener.attachCoroutine(it)
                    }
                    // The client became ready after the isReady check above, so the caller resumes
                    // at once.
                    BillingClient.ConnectionState.CONNECTED -> {
                        it.resume(Unit)
                    }
                    // A closed client is not restarted. A new client is built and started, and
                    // waiters are attached to the shared state listener before it starts.
                    BillingClient.ConnectionState.CLOSED -> {
                        mBillClientStateListener.attachCoroutine(it)
                        mBillClient = BillingClient.newBuilder(YHSDK.sharedInstance().application)
                            .setListener(mPurchaseUpdatedListener)
                            .enablePendingPurchases(
                                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
                            )
                            .build()
                        mBillClient.startConnection(mBillClientStateListener)
                    }
                }
            }
        }
    }

    // Fire-and-forget request whose result is only logged and never returned.
    fun getBillingConfig() {
        mBillClient.getBillingConfigAsync(
            GetBillingConfigParams.newBuilder().build()
        ) { billingResult, billingConfig ->
            PayLogUtils.logBillingConfig(billingResult.responseCode, billingResult.toString(), billingConfig)
        }
    }

    //skuDetail
    suspend fun querySkuDetailBySkuType(skuType: String, productId: String): List<ProductDetails>? {
        // Queries one product. It returns the details list when the response is OK. On failure it
        // logs the code and message and returns null, so null means a failed query rather than no
        // products.
        startConnection()
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
            mutableListOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(skuType)
                    .setProductId(productId)
                    .build()
            )
        ).build()

        // The deferred turns the callback into a suspension. await has no timeout of its own, so
        // it waits as long as the callback takes.
        val deferred = CompletableDeferred<SkuDetailsResult>()
        mBillClient.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult: BillingResult, productDetailsList: QueryProductDetailsResult ->
            deferred.complete(SkuDetailsResult(billingResult, productDetailsList.productDetailsList))
        }
        val skuDetailsResult = deferred.await()
        return if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            skuDetailsResult.skuDetailsList
        } else {
            PayLogUtils.i("querySkuFailed",
                mapOf("role_id" to mRoleId,
                    "sku_type" to skuType,
                    "product_id" to productId,
                    "code" to skuDetailsResult.billingResult.responseCode,
                    "err_msg" to skuDetailsResult.billingResult.toString()))
            null
        }
    }

    // Batch version of querySkuDetailBySkuType with the same OK-or-null result. All product
    // entries use the same skuType, and the failure log omits the product ids.
    suspend fun querySkuDetailsBySkuType(skuType: String, productIds: List<String>): List<ProductDetails>? {
        val queryProductDetailsParamsList: MutableList<QueryProductDetailsParams.Product> = mutableListOf()
        for (product in productIds) {
            queryProductDetailsParamsList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductType(skuType)
                    .setProductId(product)
                    .build()
            )
        }

        startConnection()
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(queryProductDetailsParamsList).build()

        val deferred = CompletableDeferred<SkuDetailsResult>()
        mBillClient.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult: BillingResult, productDetailsList: QueryProductDetailsResult ->
            deferred.complete(SkuDetailsResult(billingResult, productDetailsList.productDetailsList))
        }
        val skuDetailsResult = deferred.await()
        return if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            skuDetailsResult.skuDetailsList
        } else {
            PayLogUtils.i(
                "querySkusFailed",
                mapOf(
                    "role_id" to mRoleId,
                    "sku_type" to skuType,
                    "code" to skuDetailsResult.billingResult.responseCode,
                    "err_msg" to skuDetailsResult.billingResult.toString()
                )
            )
            null
        }
    }

    // Each purchase is paired with the type it was queried under, so merged results from several
    // types keep their type. On failure it logs and returns an empty list, so the caller sees the
    // same result as when there are no purchases.
    suspend fun queryPurchasesBySkuType(skuType: String): List<Pair<String, Purchase>> {
        startConnection()
        val deferred = CompletableDeferred<PurchasesResult>()
        mBillClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
            .setProductType(skuType).build()) { billingResult: BillingResult, purchasesList: MutableList<Purchase> ->
            deferred.complete(PurchasesResult(billingResult, purchasesList))
        }
        val purchasesResult = deferred.await()
        return if (purchasesResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchasesResult.purchasesList.map { skuType to it }
        } else {
            PayLogUtils.i(
                "queryPurchasesFailed",
                mapOf(
                    "role_id" to mRoleId,
                    "sku_type" to skuType,
                    "err_msg" to purchasesResult.billingResult.toString()
                )
            )
            emptyList()
        }
    }

    //sku购买
    suspend fun purchaseBySkuType(
        activity: Activity,
        skuDetail: ProductDetails,
        payId: String,
    ): BillingResult {
        // The returned BillingResult only reports whether the purchase screen launched. The
        // purchase outcome arrives later through mPurchaseUpdatedListener, routed by payId.
        startConnection()
        return withContext(Dispatchers.Main) {
            val productDetailsParamsList: MutableList<ProductDetailsParams> = mutableListOf()

            val productDetailsParamsBuilder = ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetail)
            // Offer token: one-time offer for in-app products, first subscription offer for subscriptions
            var offerToken: String? = null
            // productType is compared with the SDK's "inapp" and "subs" strings. For
            // subscriptions, only the first listed offer's token is used. When no token is found,
            // the params are built without one.
            if (skuDetail.productType == ProductType.INAPP) {
                skuDetail.oneTimePurchaseOfferDetails?.let { offerDetail ->
                    offerToken = offerDetail.offerToken
                }
            } else if (skuDetail.productType == ProductType.SUBS) {
                skuDetail.subscriptionOfferDetails?.let { offerDetails ->
                    offerDetails.firstOrNull()?.let { offerDetail ->
                        offerToken = offerDetail.offerToken
                    }
                }
            }
            offerToken?.let { token ->
                productDetailsParamsBuilder.setOfferToken(token)
            }

            productDetailsParamsList.add(productDetailsParamsBuilder.build())


            // Launch the billing flow
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(payId)
                .setObfuscatedProfileId(skuDetail.productType)
                .build()

            // This runs inside withContext(Dispatchers.Main), so the flow is launched on the main
            // thread.
            mBillClient.launchBillingFlow(activity, billingFlowParams)
        }
    }

    //消耗购买
    suspend fun consumePurchase(purchase: Purchase): ConsumeResult {
        // Consumes a one-time purchase by its token. The ConsumeResult is returned as received,
        // and the caller must check its response code.
        startConnection()
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val deferred = CompletableDeferred<ConsumeResult>()
        mBillClient.consumeAsync(params) { billingResult, outToken ->
            deferred.complete(ConsumeResult(billingResult, outToken))
        }
        return deferred.await()
    }

    //非消耗购买
    suspend fun ackPurchase(purchase: Purchase): BillingResult {
        // Acknowledges a purchase without consuming it. The BillingResult is returned without
        // checking, so the caller must inspect its code.
        startConnection()
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        val deferred = CompletableDeferred<BillingResult>()
        mBillClient.acknowledgePurchase(params) { billingResult ->
            deferred.complete(billingResult)
        }
        return deferred.await()
    }

    companion object {

        /**
         * The first access builds the BillingClient from YHSDK's application, so YHSDK must be
         * initialized before then. The lazy delegate uses its default synchronized mode, so only
         * one instance is created.
         */
        val sharedInstance: PayGoogle by lazy { PayGoogle() }

        /**
         * Returns null for a null receiver or an unrecognized type. For subscriptions, it takes
         * the currency of the first pricing phase of the first offer.
         */
        fun ProductDetails?.priceCurrencyCode(): String? {
            return if (this?.productType == ProductType.INAPP) {
                oneTimePurchaseOfferDetails?.priceCurrencyCode
            } else if (this?.productType == ProductType.SUBS){
                subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceCurrencyCode
            } else {
                null
            }
        }

        /**
         * Amounts are in micros, millionths of the currency unit, so 4990000 means 4.99. Returns
         * null for a null receiver, an unrecognized type, or when no matching offer or phase
         * exists.
         */
        fun ProductDetails?.priceAmountMicros(): Long? {
            return if (this?.productType == ProductType.INAPP) {
                oneTimePurchaseOfferDetails?.priceAmountMicros
            } else if (this?.productType == ProductType.SUBS) {
                // Base plan: the offer without an offer id
                subscriptionOfferDetails?.firstOrNull { it.offerId == null }?.pricingPhases?.pricingPhaseList?.firstOrNull()?.priceAmountMicros
            } else {
                null
            }
        }
    }
}
