package com.yh.sdk.pay.google

import android.os.Looper.getMainLooper
import com.android.billingclient.api.BillingClient
import com.yh.sdk.example.ExampleGameActivity
import com.yh.sdk.example.SdkTestHost
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.time.Duration
import java.util.Collections

/**
 * Starts the SDK as a game does, serves the game's payment backend from a local MockWebServer
 * (payments answer payId "pay-1", verifyOrder answers 0 unless changed) and resets the billing
 * stand-in.
 */
abstract class PayTestSupport {
    lateinit var server: MockWebServer
    lateinit var activity: ExampleGameActivity
    val results: MutableList<JSONObject> = Collections.synchronizedList(mutableListOf())
    val received: MutableList<RecordedRequest> = Collections.synchronizedList(mutableListOf())
    @Volatile var paymentsBody = """{"code":0,"msg":"","data":{"payId":"pay-1"}}"""
    val baseUrl get() = "http://127.0.0.1:${server.port}/pay"

    @Before
    fun startSdk() {
        BillingClient.reset()
        server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                received += request
                val body = if (request.path!!.endsWith("/payments")) paymentsBody else """{"code":0,"msg":""}"""
                return MockResponse().setBody(body)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        activity = SdkTestHost.start("{}")
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    /** Sets the pay module up with the local backend (results to [results]) and lets its retrieval run. */
    fun setupPay(setup: () -> Unit = { YHPay.setup(baseUrl, "role-1") { results += it } }) {
        setup()
        await { BillingClient.requests().count { it.startsWith("queryPurchases") } == 2 }
        idleFor(100)
    }

    /** Requests the local backend received on [path] (e.g. "/payments"), bodies as JSON. */
    fun bodies(path: String) = received.filter { it.path!!.endsWith(path) }.map { JSONObject(it.body.clone().readUtf8()) }

    fun dialogShowing() = ShadowDialog.getLatestDialog()?.isShowing == true

    /** Drives the main looper (20 ms of looper time per round) until [done] holds. */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            idleFor(20)
            Thread.sleep(10)
        }
    }

    fun idleFor(millis: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis))
}
