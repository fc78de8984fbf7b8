/*
 * Drives a Twitter share on platform 100 end to end: canned replies queued on a local
 * MockWebServer answer each HTTP call in order, and the test steers the auth dialog's WebView by
 * hand. share() builds the options and hands them to YHShare, awaitDialog() waits for the dialog,
 * and take() pulls requests off the server in arrival order to check each path and payload. Each
 * ShareResult lands in the shared results list through the callback set in start(), so results
 * must be cleared before a second share. The first test also covers the stored token being revoked
 * at the start of the next share.
 */
package com.yh.sdk.intl.share;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.example.TestHosts;
import com.yh.sdk.intl.share.dialog.TwitterAuthDialog;
import com.yh.sdk.intl.share.entity.ShareOptions;
import com.yh.sdk.intl.share.entity.ShareResult;
import com.yh.sdk.intl.share.entity.YhShareImageContent;
import com.yh.sdk.intl.share.entity.YhShareTextContent;
import com.yh.sdk.intl.share.util.SpUtils;
import com.yh.sdk.intl.user.TwitterLoginTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Twitter share through twitter4j, against a local server standing for api/upload.twitter.com. */
@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

    /**
     * Redirect target the test feeds to the dialog; the request-token header must carry it
     * percent-encoded as oauth_callback.
     */
    private static final String CALLBACK = "https://example.com/yh/twitter_callback";
    /**
     * Request-token reply; its oauth_token "req" must reappear in the authenticate URL and in the
     * access-token header.
     */
    private static final String REQUEST_TOKEN = "oauth_token=req&oauth_token_secret=req-secret&oauth_callback_confirmed=true";
    /**
     * Thread-safe list, so the share callback can add to it while await() reads it from the test
     * thread.
     */
    private final List<ShareResult> results = new CopyOnWriteArrayList<>();
    private MockWebServer server;

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        server.start();
        // Points both Twitter hosts at the local server, so API and upload calls all come off its
        // one queue.
        TestHosts.route(server, "api.twitter.com", "upload.twitter.com");
        SdkTestHost.start("{}");
        YHShare.setShareCallback(results::add);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, idling the main looper each pass so work posted
     * there (showing the dialog, delivering results) runs; if the condition is still false, it
     * fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static TwitterAuthDialog awaitDialog() throws InterruptedException {
        // Clears the last dialog seen, so a dialog left from an earlier share cannot satisfy the
        // wait; the second share in the first test depends on this.
        ShadowDialog.reset();
        await(() -> ShadowDialog.getLatestDialog() instanceof TwitterAuthDialog);
        return (TwitterAuthDialog) ShadowDialog.getLatestDialog();
    }

    private RecordedRequest take(String path) throws InterruptedException {
        // Requests come off in arrival order, so checking the path also pins the order of the
        // calls.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        return request;
    }

    /** The request's Authorization header and body. */
    private static String sent(RecordedRequest request) {
        // Joins the header and body, so one contains() check finds an OAuth parameter in either
        // place.
        return request.getHeader("Authorization") + "\n" + request.getBody().readUtf8();
    }

    private void share(Object content) {
        ShareOptions.Builder builder = new ShareOptions.Builder().sharePlatform(100);
        // A String becomes text content; any other argument must be a YhShareImageContent, or the
        // cast throws.
        builder.addShareContent(content instanceof String
                ? new YhShareTextContent.Builder().text((String) content).build() : (YhShareImageContent) content);
        YHShare.share(builder.build());
    }

    @Test
    public void imageSharePostsStatusWithMediaThenNextShareRevokesTheToken() throws Exception {
        // Replies are consumed first in, first out: request token, access token, media upload,
        // then status update.
        server.enqueue(new MockResponse().setBody(REQUEST_TOKEN));
        // the access token secret holds characters (!*'()) that OAuth percent-encodes but Uri.encode does not
        server.enqueue(new MockResponse().setBody("oauth_token=acc&oauth_token_secret=acc-secret(1)!*'&user_id=7&screen_name=ex"));
        // The media id returned here, 555, must reappear as media_ids in the status post.
        server.enqueue(new MockResponse().setBody("{\"media_id\":555,\"media_id_string\":\"555\",\"size\":70,"
                + "\"image\":{\"image_type\":\"image/png\",\"w\":4,\"h\":4}}"));
        server.enqueue(new MockResponse().setBody("{\"created_at\":\"Wed Oct 10 20:19:24 +0000 2018\",\"id\":99,"
                + "\"text\":\"look\",\"user\":{\"id\":7,\"screen_name\":\"ex\",\"created_at\":\"Wed Oct 10 20:19:24 +0000 2018\"}}"));
        YhShareImageContent.Builder image = new YhShareImageContent.Builder().bytes(ShareTest.png());
        image.text("look");
        share(image.build());

        TwitterAuthDialog dialog = awaitDialog();
        String oauth = sent(take("/oauth/request_token"));
        assertTrue(oauth, oauth.contains("oauth_consumer_key=\"exampleConsumerKey\"")
                && oauth.contains("oauth_callback=https%3A%2F%2Fexample.com%2Fyh%2Ftwitter_callback"));
        WebView webView = dialog.findViewById(R.id.wv_content);
        assertEquals("https://api.twitter.com/oauth/authenticate?oauth_token=req", shadowOf(webView).getLastLoadedUrl());
        // This dialog reacts to shouldOverrideUrlLoading; the callback URL carries the verifier
        // ver-1 that the access-token call must send.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, CALLBACK + "?oauth_token=req&oauth_verifier=ver-1");
        await(() -> !results.isEmpty());

        // Code 0 is success.
        assertEquals(0, results.get(0).getCode());
        oauth = sent(take("/oauth/access_token"));
        assertTrue(oauth, oauth.contains("oauth_token=\"req\"") && oauth.contains("ver-1"));
        // The image bytes are expected to contain the ASCII PNG signature, which shows the raw
        // image reached the upload call.
        assertTrue(take("/1.1/media/upload.json").getBody().readUtf8().contains("PNG"));
        String status = take("/1.1/statuses/update.json").getBody().readUtf8();
        assertTrue(status, status.contains("status=look") && status.contains("media_ids=555"));
        // The access token is kept under share_access_token; the next share revokes it.
        assertEquals("acc", SpUtils.getString("share_access_token"));

        // the next share first revokes the stored pair; backing out of the dialog cancels
        results.clear();
        // Only two replies are queued here, invalidate and request token: backing out means no
        // access-token call follows.
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"acc\"}"));
        server.enqueue(new MockResponse().setBody(REQUEST_TOKEN));
        share("hello");
        awaitDialog().onBackPressed();
        await(() -> !results.isEmpty());
        // -2005 is what a dialog dismissed with back yields.
        assertEquals(-2005, results.get(0).getCode());
        // The invalidate call must be signed with the stored secret, whose special characters test
        // the OAuth encoding.
        assertEquals("acc", TwitterLoginTest.assertSigned(take("/1.1/oauth/invalidate_token"),
                "https://api.twitter.com/1.1/oauth/invalidate_token", "acc-secret(1)!*'").get("oauth_token"));
        // The request token comes only after the revoke, which pins that order.
        take("/oauth/request_token");
        // After the revoke, the stored token reads back as an empty string.
        assertEquals("", SpUtils.getString("share_access_token"));
    }

    @Test
    public void requestTokenErrorFailsTheShare() throws Exception {
        // A 500 on the request token means no dialog appears; the share fails with -2006 and a
        // getAuthenticationURL failure message.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        share("hello");
        await(() -> !results.isEmpty());
        assertEquals(-2006, results.get(0).getCode());
        assertTrue(results.get(0).getErrMsg().startsWith("getAuthenticationURL failure"));
    }
}
