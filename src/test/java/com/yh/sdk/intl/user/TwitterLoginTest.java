/*
 * Tests the three-legged Twitter login on channel 14 against a local MockWebServer with queued
 * replies, and the logout that follows. The test answers the auth dialog by calling onPageFinished
 * with the callback URL. assertSigned rebuilds the OAuth 1.0a signature base string from the
 * header parameters and form body and checks the HMAC-SHA1 signature. It signs with the consumer
 * secret and the token secret for that step: none for the request token, the request secret for
 * the access token, and the access secret for invalidate. await and assertSigned are shared with
 * the other tests in this package and with TwitterShareTest.
 */
package com.yh.sdk.intl.user;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.example.TestHosts;
import com.yh.sdk.intl.user.callback.LogoutCallback;
import com.yh.sdk.intl.user.dialog.TwitterAuthDialog;
import com.yh.sdk.intl.user.util.SpUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Twitter login (OAuth 1.0a over HttpUtils) against a local server standing for api.twitter.com. */
@RunWith(RobolectricTestRunner.class)
public class TwitterLoginTest {

    private static final String CALLBACK = "https://example.com/yh/twitter_callback";
    private MockWebServer server;

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        server.start();
        TestHosts.route(server, "api.twitter.com", "upload.twitter.com");
        SdkTestHost.start("{}");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Package-visible so EmptyPlatformSettingsTest can reuse it; it polls up to 1000 times with a
     * 10 ms sleep, idling the main looper each pass.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Turns URLEncoder's form encoding into OAuth percent-encoding, for example "a b*~" gives
     * "a+b*%7E", then "a%20b%2A~"; a literal "+" was already encoded as %2B, so the replace cannot
     * touch it.
     */
    private static String enc(String s) {
        return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    /**
     * Decodes a form body into a map; splitting on the first '=' lets values contain '='. A pair
     * with no '=' throws, and a repeated key keeps its last value.
     */
    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        return map;
    }

    /** Checks the HMAC-SHA1 OAuth signature of a request and returns its oauth_* header parameters. */
    public static Map<String, String> assertSigned(RecordedRequest request, String url, String tokenSecret) throws Exception {
        Map<String, String> oauth = new HashMap<>();
        // The header looks like OAuth k="v", k2="v2"; each value has its quotes stripped and is
        // then percent-decoded.
        for (String part : request.getHeader("Authorization").substring("OAuth ".length()).split(", ")) {
            String[] kv = part.split("=", 2);
            oauth.put(kv[0], URLDecoder.decode(kv[1].substring(1, kv[1].length() - 1), UTF_8));
        }
        // Works on a copy, so the signature is left out of the base string but is still in the map
        // returned.
        Map<String, String> signed = new HashMap<>(oauth);
        String signature = signed.remove("oauth_signature");
        String body = request.getBody().readUtf8();
        // Body parameters join the base string; an empty body is skipped because form("") would
        // throw.
        if (!body.isEmpty()) {
            signed.putAll(form(body));
        }
        // OAuth sorts the parameters after encoding them, so the keys go into the TreeMap already
        // encoded.
        TreeMap<String, String> sorted = new TreeMap<>();
        signed.forEach((k, v) -> sorted.put(enc(k), enc(v)));
        StringBuilder params = new StringBuilder();
        sorted.forEach((k, v) -> params.append(params.length() == 0 ? "" : "&").append(k).append('=').append(v));
        // Every request checked here is a POST, so the method is fixed.
        String base = "POST&" + enc(url) + "&" + enc(params.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is consumer secret, '&', token secret; with no token secret, as in the
        // request-token step, it ends in a bare '&'.
        String key = enc("exampleConsumerSecret") + "&" + (tokenSecret == null ? "" : enc(tokenSecret));
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8))), signature);
        assertEquals("exampleConsumerKey", oauth.get("oauth_consumer_key"));
        return oauth;
    }

    private static TwitterAuthDialog awaitDialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof TwitterAuthDialog);
        return (TwitterAuthDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * This dialog reacts when the callback URL finishes loading, so the redirect is simulated
     * through onPageFinished.
     */
    private static void redirect(TwitterAuthDialog dialog, String url) {
        WebView webView = dialog.findViewById(R.id.wv_content);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    @Test
    public void threeLeggedLoginThenLogoutOfEveryPlatform() throws Exception {
        // Replies are consumed in order: request token, then access token.
        server.enqueue(new MockResponse().setBody("oauth_token=req-token&oauth_token_secret=req-secret&oauth_callback_confirmed=true"));
        // the access token secret holds characters (!*'()) that OAuth percent-encodes but Uri.encode does not
        server.enqueue(new MockResponse().setBody("oauth_token=acc-token&oauth_token_secret=acc-secret(1)!*'&user_id=42&screen_name=ex"));
        ThirdPartyLoginTest.Result result = new ThirdPartyLoginTest.Result();
        YHAccount.thirdPartyAuth(14, result);

        TwitterAuthDialog dialog = awaitDialog();
        WebView webView = dialog.findViewById(R.id.wv_content);
        assertEquals("https://api.twitter.com/oauth/authenticate?oauth_token=req-token", shadowOf(webView).getLastLoadedUrl());
        RecordedRequest requestToken = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/oauth/request_token", requestToken.getPath());
        // The callback comes back decoded from the header; the request-token call is signed
        // without a token secret.
        assertEquals(CALLBACK, assertSigned(requestToken, "https://api.twitter.com/oauth/request_token", null).get("oauth_callback"));

        redirect(dialog, CALLBACK + "?oauth_token=req-token&oauth_verifier=ver-1");
        await(() -> result.info != null || result.code != null);
        RecordedRequest accessToken = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/oauth/access_token", accessToken.getPath());
        // The access-token call must be signed with the request-token secret.
        assertSigned(accessToken, "https://api.twitter.com/oauth/access_token", "req-secret");
        assertEquals("acc-token", result.info.getSession());
        assertEquals("42", result.userId());
        // The secret is stored exactly as received, special characters included.
        assertEquals("acc-secret(1)!*'", SpUtils.getString("twitter_oauth_token_secret"));

        // logout of all five platforms (Google before any Google login): Twitter invalidates its token
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"acc-token\"}"));
        AtomicInteger succeeded = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();
        YHAccount.allThirdLogout(new LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                succeeded.incrementAndGet();
            }

            @Override
            public void onLogoutFailure() {
                failed.incrementAndGet();
            }
        });
        await(() -> succeeded.get() + failed.get() == 5);
        // With every platform configured, all five logouts succeed, Google included even though it
        // never logged in.
        assertEquals(5, succeeded.get());
        RecordedRequest invalidate = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/1.1/oauth/invalidate_token", invalidate.getPath());
        assertEquals("acc-token", assertSigned(invalidate, "https://api.twitter.com/1.1/oauth/invalidate_token", "acc-secret(1)!*'").get("oauth_token"));
        // After logout the stored token reads back as an empty string.
        assertEquals("", SpUtils.getString("twitter_oauth_token"));
    }

    @Test
    public void denialCancelsAndServerErrorFails() throws Exception {
        server.enqueue(new MockResponse().setBody("oauth_token=t&oauth_token_secret=s&oauth_callback_confirmed=true"));
        ThirdPartyLoginTest.Result denied = new ThirdPartyLoginTest.Result();
        YHAccount.thirdPartyAuth(14, denied);
        // A callback carrying denied counts as a cancel, -1103, and no access-token call is queued
        // for it.
        redirect(awaitDialog(), CALLBACK + "?denied=t");
        await(() -> denied.code != null);
        assertEquals(-1103, (int) denied.code);

        // A 500 on the request token means no dialog is shown; the login fails with -1101.
        server.enqueue(new MockResponse().setResponseCode(500));
        ThirdPartyLoginTest.Result serverError = new ThirdPartyLoginTest.Result();
        YHAccount.thirdPartyAuth(14, serverError);
        await(() -> serverError.code != null);
        assertEquals(-1101, (int) serverError.code);
    }
}
