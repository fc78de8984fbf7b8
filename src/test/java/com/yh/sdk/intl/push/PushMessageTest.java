/*
 * Delivers messages to the SDK's messaging service the way Firebase does and checks three effects.
 * The message must reach the game as an OnReceivePushMessage Unity message, push_receive must land
 * in the analytics store, and a new token must be stored and handed on. It then taps notifications
 * through the SDK's entry activity. The activity opened is, in order of priority, the click
 * action, then the Android link, then the plain link, then the launcher, with custom extras
 * carried over and push_click tracked.
 */
package com.yh.sdk.intl.push;

import static com.yh.sdk.intl.push.PushApmTestSupport.await;
import static com.yh.sdk.intl.push.PushApmTestSupport.reply;
import static com.yh.sdk.intl.push.PushApmTestSupport.startUnity;
import static com.yh.sdk.intl.push.PushApmTestSupport.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.YHPushEntryActivity;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.intl.push.service.YHFirebaseMessagingService;
import com.yh.sdk.intl.push.util.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** Delivers intent to the messaging service as Firebase would. */
    static ServiceController<YHFirebaseMessagingService> deliver(Intent intent) {
        // create followed by startCommand runs the service for a single start, with flags 0 and
        // startId 1.
        return Robolectric.buildService(YHFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * A notification message: the gcm.n keys give the title, body and click action,
     * google.message_id and from are delivery keys, and campaign and uuid are custom data.
     */
    static Intent message() {
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.n.title", "Hi").putExtra("gcm.n.body", "Gift inside")
                .putExtra("gcm.n.click_action", "com.example.OPEN_GIFT")
                .putExtra("google.message_id", "m-1").putExtra("from", "1234")
                .putExtra("campaign", "c7").putExtra("uuid", "u-1");
    }

    @Test
    public void receivedMessage_reachesTheGameAndIsTracked_newTokenIsStored() throws Exception {
        startUnity("{}");
        Intent intent = message();
        // reply keeps idling the main looper until the Unity message for the delivered intent
        // arrives.
        JSONObject msg = reply(() -> deliver(intent), "OnReceivePushMessage");

        assertEquals("Hi", msg.getString("title"));
        assertEquals("Gift inside", msg.getString("body"));
        JSONObject extra = msg.getJSONObject("extra");
        assertEquals("c7", extra.getString("campaign"));
        assertEquals("com.example.OPEN_GIFT", extra.getString("yh.n.click_action"));
        // Delivery keys are stripped from extra, while the click action is moved to
        // yh.n.click_action.
        assertFalse(extra.has("google.message_id") || extra.has("from"));
        // the tap now goes through the SDK's entry activity
        assertEquals(YHPushEntryActivity.ACTION, intent.getStringExtra("gcm.n.click_action"));

        // Tracking is asynchronous, so await idles until the event row shows up.
        JSONObject receive = await(() -> tracked("push_receive"));
        assertEquals("c7", receive.getString("campaign"));
        assertTrue(receive.has("rec_time") && receive.has("reg_id"));
        // uuid goes to the game but is not tracked, and neither are the click action nor the
        // message id.
        assertFalse(receive.has("uuid") || receive.has("yh.n.click_action") || receive.has("google.message_id"));

        // data-only message, and one without any extras
        msg = reply(() -> deliver(new Intent().putExtra("k", "v")), "OnReceivePushMessage");
        assertEquals("", msg.getString("title"));
        assertEquals("v", msg.getJSONObject("extra").getString("k"));
        msg = reply(() -> deliver(new Intent()), "OnReceivePushMessage");
        assertEquals(0, msg.getJSONObject("extra").length());

        // get() returns the created service, so onNewToken is called on it directly, and the
        // answer goes to the register callback.
        JSONObject token = reply(() -> deliver(new Intent()).get().onNewToken("token-2"), "OnRegisterPushCallback");
        assertEquals("token-2", token.getString("regId"));
        assertEquals("token-2", SpUtils.getString("regId"));
        assertEquals("token-2", Adjust.pushToken());
    }

    /** Taps the notification of intent: starts the entry activity and gives what it started. */
    static Intent tap(Intent extras) {
        // Builds the intent the tapped notification would send: the entry action plus the
        // message's extras.
        Intent entry = new Intent(YHPushEntryActivity.ACTION).putExtras(extras);
        YHPushEntryActivity activity = Robolectric.buildActivity(YHPushEntryActivity.class, entry).setup().get();
        // The entry activity starts its target and finishes right away, so no screen of its own
        // remains.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void notificationTap_opensClickActionThenLinkThenLauncher() throws Exception {
        startUnity("{}");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = message();
        deliver(intent);

        // After delivery, the intent passed to tap carries yh.n.click_action, so that stored click
        // action is the one used.
        Intent target = tap(intent);
        assertEquals("com.example.OPEN_GIFT", target.getAction());
        assertEquals(app.getPackageName(), target.getPackage());
        // The flags must be exactly these two and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, target.getFlags());
        assertEquals("c7", target.getStringExtra("campaign"));
        assertEquals("u-1", target.getStringExtra("uuid"));
        // The internal key is removed before forwarding, while custom keys such as uuid go
        // through.
        assertFalse(target.hasExtra("yh.n.click_action"));

        JSONObject click = await(() -> tracked("push_click"));
        assertEquals("c7", click.getString("campaign"));
        assertTrue(click.has("reg_id"));
        assertFalse(click.has("uuid") || click.has("google.message_id") || click.has("yh.n.click_action"));

        // When both links are present, the Android link wins over the generic one.
        target = tap(new Intent().putExtra("yh.n.link", "https://game.example/web").putExtra("yh.n.link_android", "game://gift"));
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        assertEquals(Uri.parse("game://gift"), target.getData());
        // With only the generic link present, that link is opened.
        assertEquals(Uri.parse("https://game.example/web"), tap(new Intent().putExtra("yh.n.link", "https://game.example/web")).getData());

        // With no click action and no link, the entry activity falls back to the launcher
        // activity, which must be registered first.
        ComponentName launcher = new ComponentName(app, ExampleGameActivity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        target = tap(new Intent().putExtra("level", "3"));
        assertEquals(launcher, target.getComponent());
        // Custom extras reach the launcher too.
        assertEquals("3", target.getStringExtra("level"));
    }
}
