/*
 * Exercises the web resource cache end to end against a MockWebServer whose dispatcher records
 * each request and answers by path with ETag, Cache-Control and Content-MD5 variants. The main
 * test preloads a page in the hidden WebView and lets its interceptor download yh-prefixed
 * resources. It then checks the rows and files in the cache table, resumption of a broken
 * transfer, serving from cache in the visible WebView, revalidation, a changed answer, hand-off of
 * uncached resources to JS, expiry cleanup on init, and clearCache. Download completion is
 * detected by polling the OkHttp client's dispatcher, reached by reflection. A second test checks
 * that CacheUtils.saveCache truncates an existing longer file.
 */
package com.yh.sdk.web;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.web.bean.WebCacheEntity;
import com.yh.sdk.web.bean.WebErrorEntity;
import com.yh.sdk.web.callback.InvokeLoadUrlCallback;
import com.yh.sdk.web.manager.impl.WebCacheSQLManagerImpl;
import com.yh.sdk.web.manager.impl.WebResponseManagerImpl;
import com.yh.sdk.web.manager.impl.WebViewManagerImpl;
import com.yh.sdk.web.util.CacheUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * The yh-scheme resource cache: YHWebView.preload downloads into table webview_cache and
 * files, a visible page is served from it, YHWebView.init drops expired rows, clearCache drops all.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {
    private static final String PAGE = "https://game.example/event/index.html";
    /**
     * 6000 bytes filled with a position-dependent pattern, long enough to be cut mid-body and to
     * show a resumed download that was joined at the wrong offset.
     */
    private static final byte[] BIG = new byte[6000];

    static {
        for (int i = 0; i < BIG.length; i++) {
            BIG[i] = (byte) (i * 31);
        }
    }

    /**
     * Every request the server sees, guarded by its own lock because the dispatcher runs on server
     * threads.
     */
    private final List<RecordedRequest> requests = new ArrayList<>();

    /**
     * Content-MD5 form: Base64 of the raw MD5 digest, without line breaks.
     */
    private static String md5(byte[] data) throws Exception {
        return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP);
    }

    /**
     * Builds a 200 response with the body, its ETag, Cache-Control, a text/plain type and a
     * matching Content-MD5; callers override headers per case.
     */
    private static MockResponse ok(byte[] body, String etag, String cacheControl) throws Exception {
        return new MockResponse().setBody(new Buffer().write(body)).setHeader("ETag", etag)
                .setHeader("Cache-Control", cacheControl).setHeader("Content-Type", "text/plain")
                .setHeader("Content-MD5", md5(body));
    }

    private final Dispatcher dispatcher = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest r) {
            synchronized (requests) {
                requests.add(r);
            }
            try {
                String range = r.getHeader("Range");
                switch (r.getPath()) {
                    case "/full.js":
                        // Complete resource with a JavaScript type and a 600-second max-age.
                        return ok("var a=1;".getBytes(), "\"v1\"", "max-age=600").setHeader("Content-Type", "application/javascript");
                    case "/bad.png":
                        // Content-MD5 is replaced by the digest of a different body, so the digest
                        // check must reject this download.
                        return ok(BIG, "\"b1\"", "max-age=600").setHeader("Content-MD5", md5(new byte[1]));
                    case "/plain.js":
                        // No Content-MD5 header, and max-age appears after another directive.
                        return ok("p".getBytes(), "\"p1\"", "public, max-age=600").removeHeader("Content-MD5");
                    case "/old.js":
                        // Marked with X-YH-Cache-Clear 0 for the init cleanup check.
                        return ok("old".getBytes(), "\"o1\"", "max-age=600").setHeader("X-YH-Cache-Clear", "0");
                    case "/style.css":
                        // A conditional request carrying the stored ETag gets 304 with a new
                        // max-age; the first fetch is no-cache, so the entry is already expired
                        // when stored.
                        if ("\"c1\"".equals(r.getHeader("If-None-Match"))) {
                            return new MockResponse().setResponseCode(304).setHeader("Cache-Control", "max-age=600").setHeader("ETag", "\"c1\"");
                        }
                        return ok("body{}".getBytes(), "\"c1\"", "no-cache");
                    case "/big.bin":
                        if (range == null) {
                            // The first fetch drops the connection mid-body, leaving a partial
                            // file.
                            return ok(BIG, "\"r1\"", "max-age=600").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
                        }
                        // The Range header has the form bytes=N-; the characters from index 6 up
                        // to the trailing dash give N, so bytes=2048- yields 2048.
                        int from = Integer.parseInt(range.substring(6, range.length() - 1));
                        // Answers 206 with the bytes from N to the end and a Content-Range such as
                        // bytes 2048-5999/6000.
                        return new MockResponse().setResponseCode(206).setHeader("ETag", "\"r1\"")
                                .setHeader("Cache-Control", "max-age=600")
                                .setHeader("Content-Range", "bytes " + from + "-" + (BIG.length - 1) + "/" + BIG.length)
                                .setBody(new Buffer().write(Arrays.copyOfRange(BIG, from, BIG.length)));
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    };

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Reads a private field by reflection, looking only at the object's own class, not its
     * superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Waits until the cache's downloads have run their callbacks to the end. */
    private static void awaitDownloads() throws Exception {
        // Polls up to 100 times at 50 ms, about 5 seconds, until the client has no running or
        // queued calls; it returns without failing if work remains.
        OkHttpClient client = (OkHttpClient) field(WebResponseManagerImpl.getInstance(), "mOkHttpClient");
        for (int i = 0; i < 100 && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0; i++) {
            Thread.sleep(50);
        }
    }

    private List<RecordedRequest> requestsFor(String path) {
        List<RecordedRequest> out = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                if (r.getPath().equals(path)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /**
     * Minimal GET request for shouldInterceptRequest: not main frame, not a redirect, no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void preloadCachesResources_pageUsesThem_initAndClearCacheDropThem() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        String base = server.url("/").toString();
        // Drops the trailing slash so paths can be appended.
        base = base.substring(0, base.length() - 1);
        SdkTestHost.start("{}");
        // Separate SQL manager used only to read and write the cache table directly.
        WebCacheSQLManagerImpl rows = new WebCacheSQLManagerImpl();

        // preload: a hidden WebView loads the page; its yh requests are downloaded, not served
        YHWebView.preload(PAGE);
        idle();
        WebView hidden = (WebView) field(WebViewManagerImpl.getInstance(), "mPreloadWebView");
        ShadowWebView shadowHidden = shadowOf(hidden);
        assertEquals(PAGE, shadowHidden.getLastLoadedUrl());
        assertNotNull(shadowHidden.getJavascriptInterface("YHNativeMethod"));
        WebViewClient preClient = shadowHidden.getWebViewClient();
        // A URL without the yh prefix is not intercepted.
        assertNull(preClient.shouldInterceptRequest(hidden, request(base + "/full.js")));
        for (String path : new String[]{"/full.js", "/bad.png", "/plain.js", "/old.js", "/style.css", "/big.bin"}) {
            // While preloading, each yh URL gets a placeholder response with mime type 406 and no
            // body, and its download starts in the background.
            WebResourceResponse r = preClient.shouldInterceptRequest(hidden, request("yh" + base + path));
            assertEquals("406", r.getMimeType());
            assertNull(r.getData());
        }
        awaitDownloads();

        // full download: row complete with the headers' metadata, file holds the body
        long now = System.currentTimeMillis();
        WebCacheEntity full = rows.queryByUrl(base + "/full.js");
        assertTrue(full.isLoadFinish());
        assertEquals("application/javascript", full.getContentType());
        assertEquals("\"v1\"", full.getEtag());
        assertEquals(8, full.getContentLength());
        // max-age=600 gives an expiry at most 600 000 ms after now; the lower bound leaves 10 s
        // for test latency.
        assertTrue(full.getExpireTimestamp() > now + 590_000 && full.getExpireTimestamp() <= now + 600_000);
        // The delete time lies about seven days out, with one minute of slack.
        assertTrue(full.getDeleteTimestamp() > now + 7L * 24 * 3600_000 - 60_000);
        assertEquals("var a=1;", new String(Files.readAllBytes(new File(full.getFilePath()).toPath())));
        // without Content-MD5 the body is kept; max-age is read among other directives
        WebCacheEntity plain = rows.queryByUrl(base + "/plain.js");
        assertTrue(plain.isLoadFinish());
        assertTrue(plain.getExpireTimestamp() > now + 590_000);
        // a body whose MD5 differs from Content-MD5 leaves no row and no file
        assertEquals(1, requestsFor("/bad.png").size());
        assertNull(rows.queryByUrl(base + "/bad.png"));
        // a broken transfer leaves an unfinished row and a partial file ...
        WebCacheEntity big = rows.queryByUrl(base + "/big.bin");
        assertFalse(big.isLoadFinish());
        long part = new File(big.getFilePath()).length();
        // The partial file is shorter than the 6000 bytes served.
        assertTrue(part < BIG.length);

        // ... which the next preload resumes with Range / If-Range
        preClient.shouldInterceptRequest(hidden, request("yh" + base + "/big.bin"));
        preClient.shouldInterceptRequest(hidden, request("yh" + base + "/full.js"));
        awaitDownloads();
        // Index 1 is the second request for big.bin, which is the resume.
        RecordedRequest resume = requestsFor("/big.bin").get(1);
        assertEquals("bytes=" + part + "-", resume.getHeader("Range"));
        assertEquals("\"r1\"", resume.getHeader("If-Range"));
        assertTrue(rows.queryByUrl(base + "/big.bin").isLoadFinish());
        // The joined file equals the full body, so the partial part and the 206 tail meet at the
        // right offset.
        assertArrayEquals(BIG, Files.readAllBytes(new File(big.getFilePath()).toPath()));
        // a fresh entry is not fetched again
        assertEquals(1, requestsFor("/full.js").size());

        // a visible page ends preloading
        YHWebView.loadUrl(PAGE, new InvokeLoadUrlCallback() {
            public void onPageStart(WebErrorEntity e) { }
            public void onPageFinished(WebErrorEntity e) { }
        });
        idle();
        // Loading a visible page destroys the hidden preload WebView.
        assertTrue(shadowHidden.wasDestroyCalled());
        // The visible WebView is the web_content view of the latest dialog.
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web_content);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // fresh: served from the file, no request
        WebResourceResponse cached = client.shouldInterceptRequest(web, request("yh" + base + "/full.js"));
        assertEquals("application/javascript", cached.getMimeType());
        assertEquals("var a=1;", new String(readAll(cached)));
        assertEquals(1, requestsFor("/full.js").size());

        // expired (no-cache): revalidated with If-None-Match; 304 keeps the file and renews expiry
        Thread.sleep(5);
        WebResourceResponse revalidated = client.shouldInterceptRequest(web, request("yh" + base + "/style.css"));
        assertEquals("body{}", new String(readAll(revalidated)));
        // Index 1 is the revalidation, sent with the stored ETag.
        assertEquals("\"c1\"", requestsFor("/style.css").get(1).getHeader("If-None-Match"));
        // The 304's max-age=600 pushes expiry about ten minutes out; the check allows 100 s of
        // slack.
        assertTrue(rows.queryByUrl(base + "/style.css").getExpireTimestamp() > System.currentTimeMillis() + 500_000);

        // expired and changed (200): the row is dropped and the answer still arriving is closed
        try (ServerSocket changed = new ServerSocket(0)) {
            WebCacheEntity stale = new WebCacheEntity();
            stale.setUrl("http://127.0.0.1:" + changed.getLocalPort() + "/app.js?yh_method=loadRemote");
            stale.setLoadFinish(true);
            // An expire time of 1 ms after the epoch makes the row expired, forcing revalidation.
            stale.setExpireTimestamp(1);
            stale.setFilePath(full.getFilePath() + ".app");
            Files.write(new File(stale.getFilePath()).toPath(), "old".getBytes());
            rows.insert(stale);
            Future<Integer> afterAnswer = Executors.newSingleThreadExecutor().submit(() -> {
                try (Socket s = changed.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Reads request lines until the blank line that ends the headers.
                    while (!in.readLine().isEmpty()) { }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nnew".getBytes());
                    s.setSoTimeout(3000);
                    // Yields -1 once the client has closed its side; if nothing arrives within 3
                    // s, read throws a timeout instead.
                    return in.read();
                }
            });
            // The changed answer is not served: the response has no data and the row is gone.
            assertNull(client.shouldInterceptRequest(web, request("yh" + stale.getUrl())).getData());
            assertNull(rows.queryByUrl(stale.getUrl()));
            assertEquals(-1, (int) afterAnswer.get());
        }

        // not cached: handed to the page's yh_method with the original url
        String missing = "yh" + base + "/missing.js?yh_method=loadRemote";
        // An uncached resource gets an empty response while the load is passed to JS.
        WebResourceResponse handed = client.shouldInterceptRequest(web, request(missing));
        assertNull(handed.getData());
        idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The yh URL is passed through a JSON object so that it arrives escaped as a JS string
        // literal.
        assertTrue(js, js.contains("loadRemote(" + new JSONObject().put("YHNativeArg", missing) + ".YHNativeArg);"));

        // init drops entries past their delete time (X-YH-Cache-Clear: 0), files included
        File oldFile = new File(rows.queryByUrl(base + "/old.js").getFilePath());
        assertTrue(oldFile.exists());
        YHWebView.init();
        // Cleanup on init runs in the background; polls for up to about 5 s for the row to go.
        for (int i = 0; i < 100 && rows.queryByUrl(base + "/old.js") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(rows.queryByUrl(base + "/old.js"));
        assertFalse(oldFile.exists());
        // An entry still within its delete time survives init.
        assertNotNull(rows.queryByUrl(base + "/full.js"));

        // clearCache drops every row and file
        YHWebView.clearCache();
        idle();
        assertTrue(rows.queryAll().isEmpty());
        assertFalse(new File(full.getFilePath()).exists());
        // clearCache also clears the visible WebView's own cache.
        assertTrue(shadowOf(web).wasClearCacheCalled());
        YHWebView.closeWebView();
        idle();
        server.shutdown();
    }

    @Test
    public void saveCache_overLongerFile_keepsOnlyNewContent() throws Exception {
        // An existing file longer than the new content checks that saveCache truncates it rather
        // than overwriting in place.
        File file = File.createTempFile("cache", null);
        Files.write(file.toPath(), "old longer content".getBytes());
        assertTrue(CacheUtils.saveCache(file, new ByteArrayInputStream("new".getBytes())));
        assertEquals("new", new String(Files.readAllBytes(file.toPath())));
    }

    private static byte[] readAll(WebResourceResponse r) throws Exception {
        try (java.io.InputStream in = r.getData()) {
            return in.readAllBytes();
        }
    }
}
