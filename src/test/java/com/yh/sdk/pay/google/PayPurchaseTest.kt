/*
 * Main paths of YHPay.purchase. A subscription with no flow outcome set ends with code -2. A
 * PURCHASED in-app product is verified with the backend, then acknowledged and consumed. A product
 * already owned is finished as a retrieval instead of being bought. Result fields are joined into
 * one string so each case is checked with a single assert.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayPurchaseTest : PayTestSupport() {

    @Test
    fun unpaidPurchaseEndsCancelled() {
        // No setFlowOutcome call here; the purchase still reaches the flow but ends cancelled.
        BillingClient.addProduct(ProductDetails("vip", ProductType.SUBS, 4_990_000, "USD"))
        setupPay()

        YHPay.purchase(activity, "subs", "vip")
        await { dialogShowing() }
        await { results.isNotEmpty() }

        val result = results.single()
        // "-2 vip pay-1 false" means code -2, the requested product, the payId answered by
        // /payments, and not a retrieval.
        assertEquals("-2 vip pay-1 false", listOf("code", "product_id", "pay_id", "is_retrieve").joinToString(" ") { result.getString(it) })
        // For a subscription the /payments body names the product as subscriptionId; the in-app
        // test below reads productId instead.
        assertEquals("role-1 vip", bodies("/payments").single().let { it.getString("roleId") + " " + it.getString("subscriptionId") })
        // The launch carries the product, the offer id "offer-vip" and the pay id from /payments.
        assertTrue(BillingClient.requests().contains("launchBillingFlow vip offer-vip pay-1"))
        await { !dialogShowing() }
    }

    @Test
    fun paidPurchaseIsVerifiedAndConsumed() {
        BillingClient.addProduct(ProductDetails("gem", ProductType.INAPP, 1_990_000, "USD"))
        BillingClient.setFlowOutcome(BillingResponseCode.OK, PurchaseState.PURCHASED, 2000)
        setupPay()

        YHPay.purchase(activity, "inapp", "gem")
        await { results.isNotEmpty() }

        val result = results.single()
        assertEquals("0 gem pay-1 false", listOf("code", "product_id", "pay_id", "is_retrieve").joinToString(" ") { result.getString(it) })
        assertEquals("gem", bodies("/payments").single().getString("productId"))
        val verify = bodies("/verifyOrder").single()
        assertEquals("pay-1 gem", verify.getString("payId") + " " + verify.getString("productId"))
        // The google_order_id reported to the game equals the orderId sent to verifyOrder.
        assertEquals(result.getString("google_order_id"), verify.getString("orderId"))
        val token = verify.getString("token")
        // Acknowledge comes before consume, and both use the token that was sent to verifyOrder.
        assertEquals(listOf("acknowledge $token", "consume $token"),
            BillingClient.requests().filter { it.startsWith("acknowledge") || it.startsWith("consume") })
    }

    @Test
    fun ownedUnfinishedPurchaseIsFinishedInsteadOfBought() {
        BillingClient.addProduct(ProductDetails("gem", ProductType.INAPP, 1_990_000, "USD"))
        setupPay()
        val owned = Purchase("gem", PurchaseState.PURCHASED, true, "pay-7", "inapp")
        BillingClient.addPurchase(ProductType.INAPP, owned)

        YHPay.purchase(activity, "inapp", "gem")
        await { results.isNotEmpty() }
        await { !dialogShowing() }

        val result = results.single()
        // pay_id comes from the owned purchase and is_retrieve is true; no /payments call and no
        // flow launch happen.
        assertEquals("0 gem pay-7 true", listOf("code", "product_id", "pay_id", "is_retrieve").joinToString(" ") { result.getString(it) })
        assertTrue(BillingClient.requests().contains("consume ${owned.purchaseToken}"))
        assertTrue(bodies("/payments").isEmpty())
        assertFalse(BillingClient.requests().any { it.startsWith("launchBillingFlow") })
    }
}
