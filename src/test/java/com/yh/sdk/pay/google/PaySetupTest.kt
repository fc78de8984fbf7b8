/*
 * YHPay.setup stores the pay base URL in the SDK's init options and connects to billing. It then
 * reads the billing config and queries in-app and subscription purchases. An unfinished purchase
 * found this way is verified, acknowledged and consumed, and reported to the setup callback as a
 * retrieval.
 */
package com.yh.sdk.pay.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.yh.sdk.intl.core.YHSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaySetupTest : PayTestSupport() {

    @Test
    fun setupConnectsReadsConfigAndFinishesUnfinishedPurchase() {
        val owned = Purchase("gem", Purchase.PurchaseState.PURCHASED, false, "pay-9", "inapp")
        BillingClient.addPurchase(BillingClient.ProductType.INAPP, owned)

        // Called directly rather than through setupPay, so the test waits only for the retrieval
        // result.
        YHPay.setup(baseUrl, "role-1") { results += it }
        await { results.isNotEmpty() }

        assertEquals(baseUrl, YHSDK.sharedInstance().initOptions.urlsJson.getString("YHPay"))
        val result = results.single()
        assertEquals(0, result.getInt("code"))
        assertEquals(true, result.getBoolean("is_retrieve"))
        assertEquals("pay-9", result.getString("pay_id"))
        assertEquals(owned.orderId, result.getString("google_order_id"))
        val token = owned.purchaseToken
        // The exact call order: connect, config, queries for inapp then subs, then acknowledge and
        // consume of the owned token.
        assertEquals(
            listOf("startConnection", "getBillingConfig", "queryPurchases inapp", "queryPurchases subs",
                "acknowledge $token", "consume $token"),
            BillingClient.requests()
        )
        // The verify path sits under baseUrl's "/pay" prefix.
        val verify = bodies("/pay/google/apis/v2/verifyOrder").single()
        assertEquals("$token role-1 pay-9 gem", listOf("token", "roleId", "payId", "productId").joinToString(" ") { verify.getString(it) })
    }
}
