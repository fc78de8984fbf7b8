/*
 * Checks the codes and messages that the push API reports to the Unity callbacks. It covers
 * argument and state failures before registration, token failures from a stubbed Firebase
 * Messaging, a server refusal passed through unchanged, and a push manager whose messaging was
 * never initialised. The steps depend on their order: registration must succeed before the bind
 * that the server refuses.
 */
package com.yh.sdk.intl.push;

import static com.yh.sdk.intl.push.PushApmTestSupport.reply;
import static com.yh.sdk.intl.push.PushApmTestSupport.startUnity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.messaging.FirebaseMessaging;
import com.yh.sdk.common.callback.InnerCallback;
import com.yh.sdk.intl.push.manager.impl.GooglePushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PushErrorTest {

    /**
     * Each failure reply is JSON with an int code and a message string.
     */
    static void assertFailure(JSONObject reply, int code, String message) throws Exception {
        assertEquals(code, reply.getInt("code"));
        assertEquals(message, reply.getString("message"));
    }

    @Test
    public void failures_carryTheirCodes() throws Exception {
        MockWebServer server = new MockWebServer();
        // A single queued refusal with code 1201. The later bindAlias must pass it through as its
        // own code and message.
        server.enqueue(new MockResponse().setBody("{\"code\":1201,\"msg\":\"alias banned\",\"data\":null}"));
        server.start();
        startUnity("{\"YHPush\":\"http://127.0.0.1:" + server.getPort() + "\"}");

        // Before registration, an empty alias gives -3002, any other alias gives -3001, and each
        // tag call gives -3004.
        assertFailure(reply(() -> YHPush.bindAlias(""), "OnBindAliasCallback"), -3002, "alias is empty");
        assertFailure(reply(() -> YHPush.bindAlias("p1"), "OnBindAliasCallback"), -3001, "reg_id_unregistered");
        assertFailure(reply(() -> YHPush.addTag("t"), "OnAddTagsCallback"), -3004, "unregistered or unbound");
        assertFailure(reply(() -> YHPush.deleteTags(Collections.singletonList("t")), "OnDeleteTagsCallback"), -3004, "unregistered or unbound");
        assertFailure(reply(() -> YHPush.setTags(Collections.singletonList("t")), "OnSetTagsCallback"), -3004, "unregistered or unbound");

        // The notification permission is granted up front so that registration goes straight to
        // fetching the token.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // A token failure with a message surfaces that message under -3006, while one without a
        // message falls back to "fail to get reg id".
        FirebaseMessaging.setTokenFailure(new IllegalStateException("SERVICE_NOT_AVAILABLE"));
        assertFailure(reply(YHPush::registerPush, "OnRegisterPushCallback"), -3006, "SERVICE_NOT_AVAILABLE");
        FirebaseMessaging.setTokenFailure(new Exception());
        assertFailure(reply(YHPush::registerPush, "OnRegisterPushCallback"), -3006, "fail to get reg id");
        // Clearing the failure lets the token fetch succeed, so the calls that follow run as
        // registered.
        FirebaseMessaging.setTokenFailure(null);
        assertEquals(0, reply(YHPush::registerPush, "OnRegisterPushCallback").getInt("code"));

        // the server refuses the alias: its code comes back and no alias is kept
        assertFailure(reply(() -> YHPush.bindAlias("p1"), "OnBindAliasCallback"), 1201, "alias banned");
        // The tag call still answers -3004 because the refused alias was not kept.
        assertFailure(reply(() -> YHPush.setTag("t"), "OnSetTagsCallback"), -3004, "unregistered or unbound");
        server.shutdown();

        // without Firebase Messaging (manager never initialised) registration answers -3005
        int[] code = {0};
        // A fresh manager, not the one the SDK started. Its callback has already fired by the time
        // code is read on the next line.
        new GooglePushManager().register(new InnerCallback<String>() {
            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailure(int c, String message) {
                code[0] = c;
            }
        });
        assertEquals(-3005, code[0]);
    }
}
