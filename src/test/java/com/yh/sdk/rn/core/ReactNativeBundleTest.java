/*
 * Exercises the React Native layer. Offline bundle updates are checked against an MD5, promoted
 * into the files directory, and held back while the engine runs. Bundle-info hosts fail over, and
 * the working one is tried first afterwards. Versions compare part by part, and requests marked by
 * rn-yh headers are signed. A dev deep link switches to Metro or to a dev bundle server. A static
 * account backend is started once and passed as the YHAccount URL, while a fresh server serves
 * bundle info and bundle bytes for each test.
 */
package com.yh.sdk.rn.core;

import static com.yh.sdk.rn.core.RnTestSupport.await;
import static com.yh.sdk.rn.core.RnTestSupport.idle;
import static com.yh.sdk.rn.core.RnTestSupport.lastUnity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.facebook.react.modules.network.ProgressRequestBody;
import com.facebook.react.modules.network.UriRequestBody;
import com.facebook.react.packagerconnection.PackagerConnectionSettings;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.intl.dev.DevSchemeActivity;
import com.yh.sdk.intl.network.sign.HttpSignHelper;
import com.yh.sdk.rn.core.module.YHPlatformModule;
import com.yh.sdk.rn.core.offline.OfflineManager;
import com.yh.sdk.rn.core.platform.unity.RNUnityWrapper;
import com.yh.sdk.rn.core.utils.VersionUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Offline bundles, RN's signed network client, dev settings. */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeBundleTest {
    /** The game's account backend (answers every request): logged requests are under its host. */
    private static MockWebServer accountApi;
    /**
     * Responses are queued with enqueue and consumed in request order; the server is shut down
     * after each test.
     */
    private final MockWebServer server = new MockWebServer();
    private ExampleGameActivity game;

    @Before
    public void start() throws Exception {
        // Started once for all tests; its dispatcher answers every request with an empty default
        // response, so signed requests always get a reply.
        if (accountApi == null) {
            accountApi = new MockWebServer();
            accountApi.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse();
                }
            });
            accountApi.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        game = RnTestSupport.startUnityGame("{\"YHAccount\":\"" + accountApi.url("/") + "\"}");
        // Each test begins with no running engine, because a running one holds the bundle version
        // (see the hold case in the first test).
        YHReactNative.destroyEngine();
        idle();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * The digest is Base64, not hex, matching the md5 field that info() writes into the bundle
     * info.
     */
    private static String md5(byte[] data) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
    }

    /**
     * The bundle info has a version, one Android bundle URL with its md5, and a globalConfig whose
     * theme later shows up in the engine's constants.
     */
    private static MockResponse info(String version, String md5, String bundleUrl) {
        return new MockResponse().setBody("{\"version\":\"" + version + "\",\"bundleFile\":{\"android\":{\"urls\":[\""
                + bundleUrl + "\"],\"md5\":\"" + md5 + "\"}},\"globalConfig\":{\"theme\":\"dark\"}}");
    }

    /**
     * Reads the static mOfflineManager (hence get(null)) and its mIsUpdating flag by reflection,
     * then waits for the flag to clear before starting. It returns the callback's code, or fails
     * if none arrives within 30 s.
     */
    private static int update(String... bundleInfoUrls) throws Exception {
        // the manager clears its busy flag just after calling back; an update started before is dropped
        Field manager = YHReactNative.class.getDeclaredField("mOfflineManager");
        Field busy = OfflineManager.class.getDeclaredField("mIsUpdating");
        manager.setAccessible(true);
        busy.setAccessible(true);
        AtomicBoolean updating = (AtomicBoolean) busy.get(manager.get(null));
        await(() -> !updating.get());
        CountDownLatch done = new CountDownLatch(1);
        int[] code = new int[1];
        YHReactNative.updateRNBundle(Arrays.asList(bundleInfoUrls), result -> {
            code[0] = result;
            done.countDown();
            // The callback is a Kotlin function, so from Java it must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return code[0];
    }

    @Test
    public void updatesAreVerifiedPromotedAndHeldWhileTheEngineRuns() throws Exception {
        String infoUrl = server.url("/info").toString();
        String bundleUrl = server.url("/index.android.bundle").toString();
        byte[] bundle = "var app = 2;".getBytes(StandardCharsets.UTF_8);
        // A wrong md5 fails the update with -103, and the version stays at 1.0.0.
        server.enqueue(info("1.0.1", "bad", bundleUrl));
        server.enqueue(new MockResponse().setBody("var app = 2;"));
        assertEquals(-103, update(infoUrl));
        assertEquals("1.0.0", YHReactNative.getRNBundleVersion());

        server.enqueue(info("1.0.1", md5(bundle), bundleUrl));
        server.enqueue(new MockResponse().setBody("var app = 2;"));
        // Through the Unity wrapper the result arrives as an OnUpdateRNBundleCallback message
        // instead of a callback.
        RNUnityWrapper.updateRNBundle("[\"" + infoUrl + "\"]");
        await(() -> "{\"code\":0}".equals(lastUnity("OnUpdateRNBundleCallback")));
        assertEquals("1.0.1", RNUnityWrapper.getRNBundleVersion());
        File promoted = new File(game.getFilesDir(), "yhreactnative/bundle/index/index.android.bundle");
        assertArrayEquals(bundle, Files.readAllBytes(promoted.toPath()));
        // Drains the first info, the first bundle and the second info; the fourth request, the
        // second bundle download, carries the range header.
        server.takeRequest();
        server.takeRequest();
        server.takeRequest();
        assertEquals("bytes=0-", server.takeRequest().getHeader("RANGE"));

        // the engine loads the downloaded bundle; JS sees its version and global config
        ReactContext context = RnTestSupport.startEngine();
        ReactInstanceManager manager = YHReactNative.getReactNativeHost().getReactInstanceManager();
        assertEquals(promoted.getAbsolutePath(), manager.getJSBundleFile());
        Map<String, Object> constants = ((YHPlatformModule) context.getNativeModule("YHPlatform")).getConstants();
        assertEquals("1.0.1", constants.get("bundleVersion"));
        assertEquals("dark", ((ReadableMap) constants.get("globalConfig")).getString("theme"));

        // the running engine locks its version: a newer bundle waits, verified, until it is released
        byte[] next = "var app = 3;".getBytes(StandardCharsets.UTF_8);
        server.enqueue(info("1.0.2", md5(next), bundleUrl));
        server.enqueue(new MockResponse().setBody("var app = 3;"));
        // The update succeeds with 0, but the version stays 1.0.1 while the engine runs.
        assertEquals(0, update(infoUrl));
        assertEquals("1.0.1", YHReactNative.getRNBundleVersion());
        YHReactNative.destroyEngine();
        idle();
        // Only the info is queued. After the engine is gone, the already verified 1.0.2 download
        // is promoted without fetching the bundle again: 4 requests, then 2, then 1, totalling the
        // 7 asserted below.
        server.enqueue(info("1.0.2", md5(next), bundleUrl));
        assertEquals(0, update(infoUrl));
        assertEquals("1.0.2", YHReactNative.getRNBundleVersion());
        assertArrayEquals(next, Files.readAllBytes(promoted.toPath()));
        assertEquals(7, server.getRequestCount());
    }

    @Test
    public void infoHostsFailOverAndTheWorkingOneIsRemembered() throws Exception {
        // try-with-resources shuts the failing host down even when an assert fails.
        try (MockWebServer down = new MockWebServer()) {
            down.start(InetAddress.getByName("127.0.0.1"), 0);
            String downUrl = "http://127.0.0.1:" + down.getPort() + "/info";
            String upUrl = "http://localhost:" + server.getPort() + "/info";
            down.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(info("1.0.0", "unused", upUrl));
            assertEquals(0, update(downUrl, upUrl));
            server.enqueue(info("1.0.0", "unused", upUrl));
            assertEquals(0, update(downUrl, upUrl));
            // The failing host saw only the first update: the second went straight to the host
            // that had worked.
            assertEquals(1, down.getRequestCount());

            server.enqueue(new MockResponse().setResponseCode(500));
            down.enqueue(new MockResponse().setResponseCode(500));
            // When both hosts answer 500 the update fails with -101.
            assertEquals(-101, update(downUrl, upUrl));
            server.enqueue(info("1.0.3", "unused", server.url("/missing").toString()));
            server.enqueue(new MockResponse().setResponseCode(404));
            // A newer version whose bundle URL gives 404 fails with -102.
            assertEquals(-102, update(upUrl));
        }
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // True when the second version is newer, comparing number by number: 1.10 is newer than
        // 1.9, and 1.0 equals 1.0.0 so it is not newer.
        assertTrue(VersionUtils.INSTANCE.compareVersion("1.2", "1.2.1"));
        assertTrue(VersionUtils.INSTANCE.compareVersion(null, "0.0.1"));
        assertTrue(VersionUtils.INSTANCE.compareVersion("1.x.9", "1.0.10"));
        assertFalse(VersionUtils.INSTANCE.compareVersion("1.10", "1.9"));
        assertFalse(VersionUtils.INSTANCE.compareVersion("1.2.1", "1.2"));
        assertFalse(VersionUtils.INSTANCE.compareVersion("1.0", "1.0.0"));
    }

    @Test
    public void reactNativeRequestsMarkedForTheSdkAreSigned() throws Exception {
        String url = accountApi.url("/api/shop?b=2&a=1").toString();
        // The rn-yh-authorization and rn-yh-api headers mark the call for signing. They are
        // removed before sending and replaced by an Authorization starting "YH " and the bundle
        // version header, and an sdk_network_request log is recorded.
        OkHttpClientProvider.getOkHttpClient().newCall(new Request.Builder().url(url)
                .header("rn-yh-authorization", "true").header("rn-yh-api", "/api/shop")
                .post(RequestBody.create(MediaType.get("application/json"), "{}")).build()).execute().close();
        RecordedRequest signed = takeShopRequest();
        assertTrue(signed.getHeader("Authorization"), signed.getHeader("Authorization").startsWith("YH "));
        assertEquals("1.0.0", signed.getHeader("x-yh-rn-version"));
        assertNull(signed.getHeader("rn-yh-authorization"));
        assertNull(signed.getHeader("rn-yh-api"));
        assertTrue(RnTestSupport.LOGS.stream().anyMatch(log -> "sdk_network_request".equals(log[1]) && log[2].contains("shop")));

        // an upload (form fields) is signed over its fields
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("b", "2").addFormDataPart("a", "1").build();
        // "TRUE" in upper case also triggers signing. The signature is computed over the form
        // fields as "a=1&b=2", though b was added first.
        OkHttpClientProvider.getOkHttpClient().newCall(new Request.Builder().url(url)
                .header("rn-yh-authorization", "TRUE").header("rn-yh-api", "/api/shop")
                .post(new ProgressRequestBody(form)).build()).execute().close();
        RecordedRequest upload = takeShopRequest();
        assertEquals(HttpSignHelper.signEncodeBody("POST", url, "/api/shop", upload.getHeaders().toMultimap(),
                "a=1&b=2".getBytes(StandardCharsets.UTF_8)), upload.getHeader("Authorization"));

        // a file read from a content URI is sent whole, though its stream reports only a part as available
        Uri photo = Uri.parse("content://com.yh.sdk.gallery/photo/1");
        // SequenceInputStream's available() reports only the sub-stream currently being read.
        shadowOf(game.getContentResolver()).registerInputStreamSupplier(photo, () -> new SequenceInputStream(
                new ByteArrayInputStream("first-part;".getBytes()), new ByteArrayInputStream("second-part".getBytes())));
        MultipartBody file = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.png", new UriRequestBody(game, MediaType.get("image/png"), photo)).build();
        OkHttpClientProvider.getOkHttpClient().newCall(new Request.Builder().url(url)
                .post(new ProgressRequestBody(file)).build()).execute().close();
        assertTrue(takeShopRequest().getBody().readUtf8().contains("first-part;second-part"));

        // A plain GET without the marker headers is sent with no Authorization.
        OkHttpClientProvider.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute().close();
        assertNull(takeShopRequest().getHeader("Authorization"));
    }

    private static RecordedRequest takeShopRequest() throws InterruptedException {
        // Skips other requests the SDK sends to the same host and waits up to 10 s for each; a
        // timeout returns null and ends the loop.
        for (RecordedRequest request; (request = accountApi.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (request.getPath().startsWith("/api/shop")) return request;
        }
        throw new AssertionError("no request");
    }

    @Test
    public void devSchemeSwitchesToMetroThenToADevBundleServer() throws Exception {
        ComponentName launcher = new ComponentName(game, ExampleGameActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Gives the package manager a launcher entry with a MAIN/LAUNCHER filter for the game
        // activity.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // A host parameter turns on developer support, leaves no bundle file, and sets the
        // packager's static debugServerHost, which is read by reflection.
        Robolectric.buildActivity(DevSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("yhsdkdev://reactnative?host=10.0.2.2:8081"))).create();
        ReactInstanceManager metro = YHReactNative.getReactNativeHost().getReactInstanceManager();
        assertTrue(metro.getUseDeveloperSupport());
        assertNull(metro.getJSBundleFile());
        Field host = PackagerConnectionSettings.class.getDeclaredField("debugServerHost");
        host.setAccessible(true);
        assertEquals("10.0.2.2:8081", host.get(null));

        // a dev bundle older than the built-in one is cleared before updating from the dev server
        File devDir = new File(game.getFilesDir(), "yhreactnative-dev/bundle/index");
        assertTrue(devDir.mkdirs());
        Files.write(new File(devDir, "index.android.bundle.info").toPath(), "{\"version\":\"0.0.1\"}".getBytes());
        Files.write(new File(devDir, "index.android.bundle").toPath(), "old".getBytes());
        String configUrl = server.url("/dev-info").toString();
        // The dev config URL answers 500. The update given an unused port-9 URL still fails with
        // -101, while the first request the test server sees is /dev-info.
        server.enqueue(new MockResponse().setResponseCode(500));
        Robolectric.buildActivity(DevSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("yhsdkdev://reactnative?configUrl=" + Uri.encode(configUrl)))).create();
        assertFalse(YHReactNative.getReactNativeHost().hasInstance());
        assertEquals(-101, update("http://127.0.0.1:9/not-used"));
        assertEquals("/dev-info", server.takeRequest().getPath());
        // The dev bundle at 0.0.1 was deleted before the update ran.
        assertFalse(new File(devDir, "index.android.bundle").exists());
    }
}
