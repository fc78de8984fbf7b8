/*
 * Edge cases of YHPay.purchase for the in-app product "gem", which is registered before each test.
 * The cases are a backend that refuses the payment, a flow whose outcome arrives only after 120 s,
 * and a pending purchase completed later. Each test sets the billing outcome or backend reply
 * before setupPay, then drives the main looper with await and idleFor.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase.PurchaseState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayPurchaseEdgeTest : PayTestSupport() {

    @Before
    fun gem() {
        BillingClient.addProduct(ProductDetails("gem", ProductType.INAPP, 1_990_000, "USD"))
    }

    /**
     * True once any launchBillingFlow call appears in the billing request log.
     */
    private fun launched() = BillingClient.requests().any { it.startsWith("launchBillingFlow") }

    @Test
    fun serverClosingPaymentsAbortsWithoutRetry() {
        // /payments now answers code 6008, which is passed through as the result; only one
        // /payments call is made and no flow is launched.
        paymentsBody = """{"code":6008,"msg":"role pay closed"}"""
        setupPay()

        YHPay.purchase(activity, "inapp", "gem")
        await { results.isNotEmpty() }

        assertEquals(6008, results.single().getInt("code"))
        assertEquals(1, bodies("/payments").size)
        assertFalse(launched())
    }

    @Test
    fun countdownHidesProgressWhileTheFlowIsOpen() {
        // The flow reports USER_CANCELED only after 120 000 ms of looper time.
        BillingClient.setFlowOutcome(BillingResponseCode.USER_CANCELED, PurchaseState.PURCHASED, 120_000)
        setupPay()

        YHPay.purchase(activity, "inapp", "gem")
        await { launched() }
        assertTrue(dialogShowing())
        // After 60 s the progress dialog is hidden even though the flow is still open and no
        // result exists yet.
        idleFor(60_000)
        assertFalse(dialogShowing())
        assertTrue(results.isEmpty())

        // The second 60 s reaches the 120 000 ms outcome, and the cancellation is reported as code
        // -2.
        idleFor(60_000)
        await { results.isNotEmpty() }
        assertEquals(-2, results.single().getInt("code"))
    }

    @Test
    fun pendingPurchaseCompletedLaterIsVerified() {
        // A PENDING outcome gives no result and no verifyOrder call. Only after
        // completePendingPurchases does the purchase get verified with pay-1 and consumed.
        BillingClient.setFlowOutcome(BillingResponseCode.OK, PurchaseState.PENDING, 2000)
        setupPay()

        YHPay.purchase(activity, "inapp", "gem")
        await { launched() }
        await { !dialogShowing() }
        assertTrue(results.isEmpty())
        assertTrue(bodies("/verifyOrder").isEmpty())

        BillingClient.completePendingPurchases()
        await { results.isNotEmpty() }
        val result = results.single()
        assertEquals("0 pay-1 false", listOf("code", "pay_id", "is_retrieve").joinToString(" ") { result.getString(it) })
        assertEquals("pay-1", bodies("/verifyOrder").single().getString("payId"))
        assertTrue(BillingClient.requests().any { it.startsWith("consume") })
    }
}
