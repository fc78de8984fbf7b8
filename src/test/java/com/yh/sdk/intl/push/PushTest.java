/*
 * Runs the push API against a stubbed Firebase Messaging and a local server that answers every
 * request with code 0 and its own path. It covers registration with the notification permission
 * prompt, the body and headers of the alias, tag and language requests, and opening notification
 * settings after the permission is denied. The server is shared by all tests, so a test that reads
 * requests first drains what earlier tests left in its queue.
 */
package com.yh.sdk.intl.push;

import static com.yh.sdk.intl.push.PushApmTestSupport.await;
import static com.yh.sdk.intl.push.PushApmTestSupport.startUnity;
import static com.yh.sdk.intl.push.PushApmTestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.intl.UnityWrapper;
import com.yh.sdk.intl.push.util.SpUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    /**
     * Started once for the class in startServer and shut down in stopServer.
     */
    static MockWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Echoes the request path in data.api, so a callback reply can be matched to the
                // endpoint that answered it.
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{\"api\":\"" + request.getPath() + "\"}}");
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    static String urls() {
        // Points the YHPush URL entry at the local server.
        return "{\"YHPush\":\"http://127.0.0.1:" + server.getPort() + "\"}";
    }

    /** Answers the pending runtime permission request of activity with PERMISSION_DENIED. */
    static void deny(Activity activity) throws Exception {
        // The permission prompt shows up as an activity started for result, and await polls until
        // it is there.
        ShadowActivity.IntentForResult request = await(() -> shadowOf(activity).getNextStartedActivityForResult());
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(POST_NOTIFICATIONS), Arrays.asList(names));
        // Answers with RESULT_OK but with PERMISSION_DENIED in the results array, the way a
        // refused prompt is reported.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void registerPush_asksForNotifications_thenStoresTokenAndHandsItOn() throws Exception {
        ExampleGameActivity activity = startUnity(urls());
        YHPush.registerPush();
        // Registration still completes after the denial: the reply below has code 0 and a token.
        deny(activity);

        JSONObject reply = await(() -> unity("OnRegisterPushCallback"));
        String regId = reply.getString("regId");
        assertEquals(0, reply.getInt("code"));
        // The stub's token must also be the one stored under regId and the one handed to Adjust.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), regId);
        assertEquals(regId, SpUtils.getString("regId"));
        assertEquals(regId, Adjust.pushToken());
        // Registration subscribes to the _fcm_all topic and leaves auto init disabled.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("_fcm_all"));
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }

    @Test
    public void aliasTagsAndLanguage_reachThePushServer() throws Exception {
        startUnity(urls());
        // Granting the permission up front skips the prompt, so registration needs no answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        YHPush.registerPush();
        String regId = await(() -> unity("OnRegisterPushCallback")).getString("regId");
        // takeRequest with a zero timeout returns null once the queue is empty, which ends the
        // drain.
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) {
            // drop what earlier tests left
        }

        YHPush.bindAlias("player-1");
        // Each YHPush call must produce exactly the next request in order; a stray request in
        // between would fail the path check.
        JSONObject body = request("/apis/v1/sdk/bindAlias");
        assertEquals(regId, body.getString("regid"));
        assertEquals("player-1", body.getString("alias"));
        assertEquals("fcm", body.getString("channel"));
        assertEquals("/apis/v1/sdk/bindAlias", await(() -> unity("OnBindAliasCallback")).getJSONObject("data").getString("api"));

        YHPush.addTags(Arrays.asList("vip", "cn"));
        body = request("/apis/v1/sdk/subscribe");
        assertEquals("player-1", body.getString("alias"));
        // Tags are sent as a JSON array encoded inside a string field, not as a nested array.
        assertEquals("[\"vip\",\"cn\"]", body.getString("tagList"));
        assertEquals(0, await(() -> unity("OnAddTagsCallback")).getInt("code"));

        YHPush.deleteTag("vip");
        assertEquals("[\"vip\"]", request("/apis/v1/sdk/unsubscribe").getString("tagList"));
        assertEquals(0, await(() -> unity("OnDeleteTagsCallback")).getInt("code"));

        YHPush.setTag("gold");
        assertEquals("[\"gold\"]", request("/apis/v1/sdk/setTagList").getString("tagList"));
        assertEquals(0, await(() -> unity("OnSetTagsCallback")).getInt("code"));

        UnityWrapper.setLocale("ja_JP");
        // Changing the locale through the Unity wrapper sends setLang with the bound alias.
        assertEquals("player-1", request("/apis/v1/sdk/setLang").getString("alias"));
    }

    /** The next request the push server received: checks its path and common headers, gives its body. */
    static JSONObject request(String path) throws Exception {
        // Waits 10 ms per try inside await, so the main looper keeps running while the request is
        // pending.
        RecordedRequest request = await(() -> {
            try {
                return server.takeRequest(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(path, request.getPath());
        assertEquals("POST", request.getMethod());
        assertEquals(ExampleGameActivity.APP_ID, request.getHeader("x-yh-appid"));
        // Only the presence of this header is checked, not its value.
        assertTrue(request.getHeader("Authorization").length() > 0);
        return new JSONObject(request.getBody().readUtf8());
    }

    @Test
    public void notificationSetting_opensSettingsWhenDeniedForGood() throws Exception {
        ExampleGameActivity activity = startUnity(urls());
        // No permission has been granted in this test yet, so notifications count as disabled.
        assertFalse(YHPush.isNotificationEnabled());
        YHPush.jumpToNotificationSetting();
        // After the denied prompt, the SDK opens the app notification settings page for this
        // package.
        deny(activity);
        Intent settings = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Granting the permission is enough to turn isNotificationEnabled true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST_NOTIFICATIONS);
        assertTrue(YHPush.isNotificationEnabled());
    }
}
