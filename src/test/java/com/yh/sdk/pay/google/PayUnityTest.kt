/*
 * Drives the pay module through PayUnityWrapper after UnityWrapper.init names "PayGame" as the
 * receiving game object. Replies are read back from recorded UnityPlayer messages, filtered by
 * object and callback name, with the third element parsed as JSON. The tests cover product prices
 * per type, effective subscriptions, retrieval of unfinished purchases, and the store
 * subscriptions link.
 */
package com.yh.sdk.pay.google

import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.unity3d.player.UnityPlayer
import com.yh.sdk.example.ExampleGameActivity
import com.yh.sdk.intl.UnityWrapper
import com.yh.sdk.pay.google.platform.PayUnityWrapper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The pay module as a Unity game reaches it: replies arrive as UnityPlayer messages. */
@RunWith(RobolectricTestRunner::class)
class PayUnityTest : PayTestSupport() {

    @Before
    fun unity() {
        UnityWrapper.init("PayGame", ExampleGameActivity.APP_ID, ExampleGameActivity.APP_KEY, "en_US", "{}")
        // Clearing after init keeps messages sent during init out of the counts below.
        UnityPlayer.clear()
    }

    /**
     * Each message is [object, method, payload]; only payloads sent to PayGame under the given
     * method are kept.
     */
    private fun unity(method: String) =
        UnityPlayer.messages().filter { it[0] == "PayGame" && it[1] == method }.map { JSONObject(it[2]) }

    @Test
    fun productsInfoGivesPricesPerTypeOrNothingFound() {
        BillingClient.addProduct(ProductDetails("gem", ProductType.INAPP, 1_990_000, "USD"))
        BillingClient.addProduct(ProductDetails("vip", ProductType.SUBS, 4_990_000, "EUR"))

        // The two requests are awaited one after the other, so the first callback holds the found
        // products and the second holds the unknown id.
        PayUnityWrapper.requestProductsInfo("""{"inapp":["gem"],"subs":["vip"]}""")
        await { unity("OnRequestProductsInfoCallback").isNotEmpty() }
        PayUnityWrapper.requestProductsInfo("""{"inapp":["unknown"]}""")
        await { unity("OnRequestProductsInfoCallback").size == 2 }

        // Destructured in arrival order, giving found first and missing second.
        val (found, missing) = unity("OnRequestProductsInfoCallback")
        assertEquals(0, found.getInt("code"))
        val data = found.getJSONObject("data")
        // Each product appears under its id with price as a long and its currency code, e.g. gem
        // gives "1990000 USD".
        assertEquals("1990000 USD", data.getJSONObject("gem").let { "${it.getLong("price")} ${it.getString("iso_currency_code")}" })
        assertEquals("4990000 EUR", data.getJSONObject("vip").let { "${it.getLong("price")} ${it.getString("iso_currency_code")}" })
        assertEquals("""{"code":-3}""", missing.toString())
    }

    @Test
    fun effectiveSubsArePurchasedAndAcknowledged() {
        // Of these three subscriptions only vip appears in the reply, with is_auto_renewing true.
        BillingClient.addPurchase(ProductType.SUBS, Purchase("vip", PurchaseState.PURCHASED, true, "p1", "subs"))
        BillingClient.addPurchase(ProductType.SUBS, Purchase("club", PurchaseState.PURCHASED, false, "p2", "subs"))
        BillingClient.addPurchase(ProductType.SUBS, Purchase("gold", PurchaseState.PENDING, false, "p3", "subs"))

        PayUnityWrapper.requestEffectiveSubs()
        await { unity("OnRequestEffectiveSubsCallback").isNotEmpty() }

        assertEquals("""{"code":0,"data":{"vip":{"is_auto_renewing":true}}}""",
            unity("OnRequestEffectiveSubsCallback").single().toString())
    }

    @Test
    fun retrieveFinishesPurchasedOnesAndSkipsPendingAndAcknowledgedSubs() {
        // Setup runs through the Unity wrapper before any purchase exists; the purchases added
        // afterwards are picked up only by purchaseRetrieve.
        setupPay { PayUnityWrapper.setup(baseUrl, "role-1") }
        val gem = Purchase("gem", PurchaseState.PURCHASED, true, "pay-2", "inapp")
        val vip = Purchase("vip", PurchaseState.PURCHASED, false, "pay-4", "subs")
        BillingClient.addPurchase(ProductType.INAPP, gem)
        BillingClient.addPurchase(ProductType.INAPP, Purchase("coin", PurchaseState.PENDING, false, "pay-3", "inapp"))
        BillingClient.addPurchase(ProductType.SUBS, vip)
        BillingClient.addPurchase(ProductType.SUBS, Purchase("club", PurchaseState.PURCHASED, true, "pay-5", "subs"))

        PayUnityWrapper.purchaseRetrieve(null, null)
        // Two callbacks are expected. gem is consumed and vip is acknowledged, while the pending
        // coin and club produce none.
        await { unity("OnPayCallback").size == 2 }
        // Gives further looper time before the billing request log and backend bodies are read.
        idleFor(500)

        assertEquals(listOf("0 pay-2 true", "0 pay-4 true"),
            unity("OnPayCallback").map { r -> listOf("code", "pay_id", "is_retrieve").joinToString(" ") { r.getString(it) } })
        assertEquals(listOf("consume ${gem.purchaseToken}", "acknowledge ${vip.purchaseToken}"),
            BillingClient.requests().filter { it.startsWith("acknowledge") || it.startsWith("consume") })
        assertEquals(listOf("gem", "vip"),
            bodies("/verifyOrder").map { it.optString("productId", it.optString("subscriptionId")) })
    }

    @Test
    fun storeSubscriptionsPageOpens() {
        PayUnityWrapper.goToGoogleStoreSubs()

        // The app's next started activity is taken as the store link intent.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/account/subscriptions", intent.dataString)
    }
}
