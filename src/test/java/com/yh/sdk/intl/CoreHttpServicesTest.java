/*
 * Runs the SDK's HTTP layer against a local MockWebServer whose address goes in as the service URL
 * map, then inspects the recorded requests. The dispatcher records each request and answers the IP
 * country path with a counted or refused reply. It fails /upload/bad with 500 and echoes the path
 * for anything else. The tests compare the headers and the Authorization value against an HMAC
 * recomputed here, and check the network log, IP config caching and retries, and the multipart
 * image upload. Server state is static and shared by both tests, so the IP count is compared
 * against a value read first.
 */
package com.yh.sdk.intl;

import static com.yh.sdk.intl.CoreTestSupport.await;
import static com.yh.sdk.intl.CoreTestSupport.awaitUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.network.callback.ResponseCallback;
import com.yh.sdk.common.util.HttpUtils;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.intl.core.YHSDK;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Signed requests, the network log, IP config and image upload against a local server named in
 * urlsJson.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreHttpServicesTest {
    private static final MockWebServer SERVER = new MockWebServer();
    /**
     * Every request the dispatcher saw, in arrival order. It is copy-on-write because server
     * threads add to it while the test thread reads it.
     */
    private static final List<RecordedRequest> REQUESTS = new CopyOnWriteArrayList<>();
    /**
     * Counts IP country requests. Each granted answer echoes the count as n, so a cached reply can
     * be told apart from a fresh one.
     */
    private static final AtomicInteger IP_COUNT = new AtomicInteger();
    /**
     * When set, IP country requests get the 1001 refusal. It is volatile because the dispatcher
     * thread reads it.
     */
    private static volatile boolean sIpDenied;
    private static String sBase;

    @BeforeClass
    public static void startServer() throws Exception {
        SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                REQUESTS.add(request);
                String path = request.getPath();
                // startsWith lets the match hold whatever follows the path.
                if (path.startsWith("/utils/ip/apis/v1/country")) {
                    int n = IP_COUNT.incrementAndGet();
                    return new MockResponse().setBody(sIpDenied ? "{\"code\":1001,\"msg\":\"denied\"}"
                            : "{\"code\":0,\"msg\":\"\",\"data\":{\"country\":\"JP\",\"n\":" + n + "}}");
                }
                if (path.equals("/upload/bad")) {
                    return new MockResponse().setResponseCode(500).setBody("boom");
                }
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{\"path\":\"" + path + "\"}}");
            }
        });
        SERVER.start();
        // This loopback host and port are also what expectedAuth puts into the signed text.
        sBase = "http://127.0.0.1:" + SERVER.getPort();
    }

    /**
     * Builds the service map the SDK reads: IP config under /utils, payments under /pay, and
     * uploads under /upload/. The trailing slash lets a token append directly, as in
     * /upload/tok123.
     */
    private static String urlsJson() {
        return "{\"YHUtils\":\"" + sBase + "/utils\",\"YHFileUpload\":\"" + sBase + "/upload/\",\"YHPay\":\""
                + sBase + "/pay\"}";
    }

    /**
     * Returns the first recorded request with exactly this path and query, or null. REQUESTS is
     * not cleared between tests, so a repeated path yields the earliest one.
     */
    private static RecordedRequest request(String path) {
        for (RecordedRequest r : REQUESTS) {
            if (r.getPath().equals(path)) {
                return r;
            }
        }
        return null;
    }

    /** HMAC-SHA1 of the canonical text, keyed with the example app key, computed here independently. */
    private static String expectedAuth(RecordedRequest r, String api, String query, String body) throws Exception {
        // Only x-yh- headers are signed, as name:value. Sorting them makes the header order on the
        // wire irrelevant.
        List<String> headers = new ArrayList<>();
        for (String name : r.getHeaders().names()) {
            if (name.startsWith("x-yh-")) {
                headers.add(name + ":" + r.getHeader(name));
            }
        }
        Collections.sort(headers);
        String text = r.getMethod() + "\n127.0.0.1:" + SERVER.getPort() + "\n" + api + "\n" + query + "\n"
                + String.join("\n", headers) + "\n" + body;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("example-app-key".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return "YH " + Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Base64 of the raw SHA-1 digest, the form the upload's body line uses for the image.
     */
    private static String sha1(byte[] data) throws Exception {
        return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(data), Base64.NO_WRAP);
    }

    /**
     * Keeps the last success body and failure code. The fields are volatile because callbacks may
     * arrive on another thread than the test's polling loop.
     */
    private static final class Recorder implements ResponseCallback {
        volatile String body;
        volatile int failed;

        @Override
        public void onStart() {
        }

        @Override
        public void onSucceed(String response) {
            body = response;
        }

        @Override
        public void onFailed(int code, Throwable e) {
            failed = code;
        }

        @Override
        public void onFinish() {
        }
    }

    @Test
    public void signedGetCarriesCommonHeadersAndHmacAndPayRequestsAreLogged() throws Exception {
        CoreTestSupport.startUnity(urlsJson());
        CoreTestSupport.LogRecorder logs = new CoreTestSupport.LogRecorder();
        // Registered before the request so the request and response logs are captured.
        LoggerPrinter.addGlobalAdapter(logs);

        // GET with a query: sorted pairs, percent-decoded ('+' stays '+'); the api (not the whole
        // path) is signed; an empty body signs as SHA-1 of "".
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("b", "2");
        params.put("a", "x y");
        Recorder get = new Recorder();
        // Base /pay with api /order. The true flag asks for signing, so the common headers and
        // Authorization are added.
        HttpUtils.get(sBase + "/pay", "/order", true, params, get);
        await(() -> get.body != null);
        // The query on the wire keeps the map's insertion order (b before a) and encodes the space
        // as +. The signed form is sorted instead.
        RecordedRequest r = request("/pay/order?b=2&a=x+y");
        assertEquals(ExampleGameActivity.APP_ID, r.getHeader("x-yh-appid"));
        assertEquals("android", r.getHeader("x-yh-sdk-platform"));
        assertEquals("2.3.30", r.getHeader("x-yh-sdk-version"));
        assertEquals("en", r.getHeader("x-yh-meta-lang"));
        assertEquals("US", r.getHeader("x-yh-meta-region"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), r.getHeader("x-yh-sdk-package"));
        // A compact UTC stamp: eight date digits, T, six time digits, Z.
        assertTrue(r.getHeader("x-yh-date").matches("\\d{8}T\\d{6}Z"));
        // The api /order is signed rather than the full /pay/order path, with the query sorted to
        // a=x+y&b=2.
        assertEquals(expectedAuth(r, "/order", "a=x+y&b=2", "2jmj7l5rSw0yVb/vlWAYkK/YBwk="), r.getHeader("Authorization"));

        // A request under the YHPay host is logged at INFO with its trace id; the IP request is not.
        await(() -> !logs.find(Log.INFO, "sdk_network_response").isEmpty());
        // Each record is {level, key, content}, and index 2 holds the JSON content.
        JSONObject logged = new JSONObject(logs.find(Log.INFO, "sdk_network_request").get(0)[2]);
        assertEquals(r.getHeader("x-yh-traceid"), logged.getString("traceid"));
        assertTrue(logged.getString("url").endsWith("/pay/order?b=2&a=x+y"));
        assertEquals(200, new JSONObject(logs.find(Log.INFO, "sdk_network_response").get(0)[2]).getInt("status_code"));
        // Every INFO request log is checked, not only the first, so the IP config request made
        // during init must not appear among them.
        for (String[] log : logs.find(Log.INFO, "sdk_network_request")) {
            assertFalse(log[2].contains("/ip/apis"));
        }

        // Unsigned requests carry neither the common headers nor Authorization.
        Recorder plain = new Recorder();
        // Passing false turns signing off for this request.
        HttpUtils.post(sBase + "/plain", "/form", false, params, plain);
        await(() -> plain.body != null);
        assertEquals(null, request("/plain/form").getHeader("Authorization"));
        assertEquals(null, request("/plain/form").getHeader("x-yh-appid"));
    }

    @Test
    public void ipConfigIsCachedUnlessIgnoredAndImageUploadIsSignedMultipart() throws Exception {
        CoreTestSupport.startUnity(urlsJson());

        // init polled the IP config once; the cached answer comes back without a request.
        await(() -> IP_COUNT.get() >= 1);
        // Later counts are taken relative to this value because the static counter also holds
        // requests from earlier in the run.
        int before = IP_COUNT.get();
        // Passing false allows the cache: the reply must carry the n of the last request, and no
        // request may be sent.
        UnityWrapper.getIpConfig(false);
        // Unity messages for a method accumulate, so the k-th call in this test waits for message
        // k.
        JSONObject cached = new JSONObject(awaitUnity("OnGetIpConfigCallback", 1));
        assertEquals(0, cached.getInt("code"));
        assertEquals("JP", cached.getJSONObject("data").getString("country"));
        assertEquals(before, cached.getJSONObject("data").getInt("n"));
        assertEquals(before, IP_COUNT.get());

        // Passing true ignores the cache and sends exactly one new request, so n grows by one.
        UnityWrapper.getIpConfig(true);
        JSONObject fresh = new JSONObject(awaitUnity("OnGetIpConfigCallback", 2));
        assertEquals(before + 1, fresh.getJSONObject("data").getInt("n"));
        // The fresh answer replaced the memory and preference caches.
        String[] viaSdk = new String[1];
        // viaSdk is read right after this call with no wait, so the cached answer arrives before
        // getIPConfig returns.
        YHSDK.sharedInstance().getIPConfig(false, new InnerCallback<String>() {
            @Override
            public void onSuccess(String data) {
                viaSdk[0] = data;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        assertEquals(before + 1, new JSONObject(viaSdk[0]).getInt("n"));
        // The preference store yh_core_ip_config holds the same JSON under the key data.
        assertEquals(before + 1, new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences("yh_core_ip_config", Context.MODE_PRIVATE).getString("data", "{}")).getInt("n"));

        // A refused answer is retried (four requests in all) and then reported with its code.
        sIpDenied = true;
        UnityWrapper.getIpConfig(true);
        JSONObject denied = new JSONObject(awaitUnity("OnGetIpConfigCallback", 3));
        assertEquals(1001, denied.getInt("code"));
        assertEquals("denied", denied.getString("message"));
        // One fresh request plus four for the refused call: before + 1 + 4 = before + 5.
        assertEquals(before + 5, IP_COUNT.get());
        // Reset so that later IP requests are granted again.
        sIpDenied = false;

        // Image upload: multipart part "img" to YHFileUpload + token, signed over the sorted fields
        // with the digest of the file's first 1024 bytes.
        byte[] image = new byte[1500];
        // At 1500 bytes the image exceeds 1024, so the signature covers only a prefix while the
        // whole file is sent.
        Arrays.fill(image, (byte) 7);
        UnityWrapper.uploadImage("tok123", image);
        JSONObject uploaded = new JSONObject(awaitUnity("OnImageUploadFinish", 1));
        assertEquals("/upload/tok123", uploaded.getJSONObject("data").getString("path"));
        RecordedRequest up = request("/upload/tok123");
        assertEquals("POST", up.getMethod());
        assertTrue(up.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        // ISO-8859-1 maps each byte to one char, so the raw image bytes can be searched for in the
        // text.
        String body = up.getBody().readString(StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("Content-Disposition: form-data; name=\"img\"; filename=\"tempImg\""));
        assertTrue(body.contains(new String(image, StandardCharsets.ISO_8859_1)));
        // The upload signs the token as the api, an empty query, and img= plus the digest of the
        // first 1024 bytes as the body line.
        assertEquals(expectedAuth(up, "tok123", "", "img=" + sha1(Arrays.copyOf(image, 1024))), up.getHeader("Authorization"));

        // A failed upload reaches Unity as code -1000 on the same callback.
        UnityWrapper.uploadImage("bad", new byte[]{1});
        JSONObject failed = new JSONObject(awaitUnity("OnImageUploadFinish", 2));
        assertEquals(-1000, failed.getInt("code"));
        assertEquals("boom", failed.getString("message"));
    }
}
