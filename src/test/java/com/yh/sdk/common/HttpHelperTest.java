/*
 * Tests the SDK's HTTP helpers end to end against a MockWebServer: GET, form POST, gzip JSON POST,
 * multipart upload, failure codes, and an interceptor added while a request is running. When the
 * signed flag is true, interceptors add x-yh- headers and an Authorization signature.
 * expectedAuthorization rebuilds that signature from what the server received and the app key, so
 * signed requests are checked exactly rather than by shape. The asynchronous helpers deliver on
 * the main looper, so those tests sleep and idle it in a loop until the callback fires or five
 * seconds pass.
 */
package com.yh.sdk.common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.yh.sdk.common.network.HttpHelper;
import com.yh.sdk.common.network.bean.FileFormPart;
import com.yh.sdk.common.network.bean.HttpParams;
import com.yh.sdk.common.network.bean.HttpResponse;
import com.yh.sdk.common.network.callback.JsonResponseCallback;
import com.yh.sdk.common.network.constant.HttpConstants;
import com.yh.sdk.common.network.impl.HttpInterceptor;
import com.yh.sdk.common.util.CipherUtils;
import com.yh.sdk.common.util.HttpUtils;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import okhttp3.Headers;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * HttpUtils over the SDK's HTTP client, with the sign and log interceptors that YHSDK.onAppCreate
 * installs.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    /**
     * A new server for each test instance; setUp starts it and tearDown shuts it down, so queued
     * responses never carry over between tests.
     */
    private final MockWebServer server = new MockWebServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        server.start();
        base = "http://127.0.0.1:" + server.getPort();
        // Starting the SDK host installs the signing interceptors every test here relies on.
        SdkTestHost.start("{}");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getPostJsonAndMultipartReachTheServerSigned() throws Exception {
        // One response per request; this test makes four.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"\"}"));
        }
        Map<String, Object> query = new HashMap<>();
        query.put("b", "2");
        query.put("a", "1");
        HttpResponse response = HttpUtils.getSync(base, "/apis/v1/get", true, query);
        assertEquals(200, response.code);
        assertEquals("{\"code\":0,\"msg\":\"\"}", response.body);
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertTrue(get.getPath().startsWith("/apis/v1/get?"));
        assertTrue(get.getPath().contains("a=1") && get.getPath().contains("b=2"));
        assertEquals(ExampleGameActivity.APP_ID, get.getHeader("x-yh-appid"));
        // The expected signature uses the query as a=1&b=2, while the path check above accepts the
        // parameters in either order.
        assertEquals(expectedAuthorization("GET", "/apis/v1/get", "a=1&b=2", get.getHeaders(), new byte[0]), get.getHeader("Authorization"));

        Map<String, Object> form = new HashMap<>();
        form.put("k", "v w");
        // Unsigned form POST: the space is URL-encoded as + and no Authorization header is sent.
        HttpUtils.postSync(base, "/apis/v1/form", false, form);
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("k=v+w", post.getBody().readUtf8());
        assertEquals(null, post.getHeader("Authorization"));

        Map<String, String> headers = new HashMap<>();
        // The content-encoding gzip header makes the client compress the body, and the signature
        // covers the compressed bytes, which is why gzipped is passed to expectedAuthorization.
        headers.put("content-encoding", "gzip");
        String json = "{\"logs\":[1,2,3]}";
        HttpUtils.postJsonSync(base, "/apis/v1/json", true, json, headers, null);
        RecordedRequest postJson = server.takeRequest();
        byte[] gzipped = postJson.getBody().readByteArray();
        assertEquals(json, new Buffer().readFrom(new GZIPInputStream(new ByteArrayInputStream(gzipped))).readUtf8());
        assertEquals(expectedAuthorization("POST", "/apis/v1/json", "", postJson.getHeaders(), gzipped), postJson.getHeader("Authorization"));

        FileFormPart part = new FileFormPart();
        part.setFileName("tempImg");
        part.setByteArray(new byte[]{1, 2, 3});
        Map<String, Object> multipart = new HashMap<>();
        multipart.put("img", part);
        // Array holder so the anonymous callback can hand back either the body or the failure
        // code.
        final Object[] result = new Object[1];
        HttpUtils.postMultipart(base, "/upload", true, multipart, null, null, new com.yh.sdk.common.network.callback.ResponseCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSucceed(String body) {
                result[0] = body;
            }

            @Override
            public void onFailed(int code, Throwable error) {
                result[0] = code;
            }

            @Override
            public void onFinish() {
            }
        });
        shadowOf(getMainLooper()).idle();
        // The upload is asynchronous, so the request is awaited with a ten-second timeout instead
        // of taken at once.
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        String body = upload.getBody().readUtf8();
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(body.contains("name=\"img\"") && body.contains("filename=\"tempImg\""));
        // Only the YH prefix is checked for the multipart request, not the full signature.
        assertTrue(upload.getHeader("Authorization").startsWith("YH "));
        // Polls for up to five seconds, idling the main looper each time so a callback posted
        // there can run.
        for (int i = 0; i < 50 && result[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("{\"code\":0,\"msg\":\"\"}", result[0]);
    }

    @Test
    public void invalidUrlAndUnparsableBodyFailWithDifferentCodes() throws Exception {
        // Only one response is queued because the ftp URL is rejected before any request reaches
        // the server.
        server.enqueue(new MockResponse().setBody("not json"));
        List<Integer> codes = new CopyOnWriteArrayList<>();
        JsonResponseCallback callback = new JsonResponseCallback() {
            @Override
            protected void onSucceed(JSONObject jsonObject) {
            }

            @Override
            public void onFailed(int code, Throwable error) {
                codes.add(code);
            }
        };
        HttpUtils.get(base, "/apis/v1/get", false, callback);
        HttpUtils.get("ftp://127.0.0.1", "/apis/v1/get", false, callback);
        for (int i = 0; i < 50 && codes.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(codes.contains(HttpConstants.CODE_URL_INVALID));
        // Two distinct codes: the unparsable body fails with a code other than CODE_URL_INVALID.
        assertEquals(2, new HashSet<>(codes).size());
    }

    @Test
    public void interceptorRegisteredDuringARequestLeavesItsBodyWhole() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"\"}"));
        AtomicBoolean registered = new AtomicBoolean();
        // registers one more interceptor while a request walks the list, as another thread may
        HttpHelper.addHttpInterceptor(new HttpInterceptor() {
            @Override
            public void requestIntercept(HttpParams params, HttpURLConnection connection) {
                if (!registered.getAndSet(true)) {
                    HttpHelper.addHttpInterceptor(this);
                }
            }

            @Override
            public void responseIntercept(HttpResponse httpResponse, HttpURLConnection connection) {
            }
        });
        HttpUtils.postJsonSync(base, "/apis/v1/json", false, "{\"a\":1}", null, null);
        // The body must arrive whole even though the interceptor list grew while it was being
        // walked.
        assertEquals("{\"a\":1}", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
    }

    /** The signature rebuilt from the request the server received. */
    private static String expectedAuthorization(String verb, String api, String query, Headers headers, byte[] body) {
        StringBuilder text = new StringBuilder(verb).append('\n')
                .append("127.0.0.1:").append(headers.get("Host").split(":")[1]).append('\n')
                .append(api).append('\n').append(query).append('\n');
        // TreeMap sorts the header names, so the lines come out in the same order however the
        // request sent them.
        TreeMap<String, String> signed = new TreeMap<>();
        for (String name : headers.names()) {
            if (name.startsWith("x-yh-")) {
                signed.put(name, headers.get(name));
            }
        }
        StringBuilder lines = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            // Newlines go only between header lines; the newline before the body hash is appended
            // after the loop.
            if (lines.length() > 0) {
                lines.append('\n');
            }
            lines.append(entry.getKey()).append(':').append(entry.getValue());
        }
        text.append(lines).append('\n').append(CipherUtils.getSha1Base64String(body));
        // The HMAC key is the Base64-decoded app key, and the Base64 result is prefixed with "YH
        // ".
        return "YH " + CipherUtils.getHmacSha1Base64String(text.toString(),
                CipherUtils.base64Decode(ExampleGameActivity.APP_KEY));
    }
}
