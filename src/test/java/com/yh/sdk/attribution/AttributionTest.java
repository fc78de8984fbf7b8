/*
 * Tests the attribution facade, which routes events by a numeric channel to Adjust or to Firebase
 * Analytics and forwards revenue, push token, user and screen data. SdkTestHost.start brings up
 * the SDK with the Adjust configuration asserted first. Outcomes are read back through what the
 * Adjust and FirebaseAnalytics classes record, such as events(), resumes(), pauses() and
 * userProperties.
 */
package com.yh.sdk.attribution;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    /**
     * Newest recorded Adjust event; fails with an index error if none has been recorded.
     */
    static AdjustEvent lastEvent() {
        List<AdjustEvent> events = Adjust.events();
        return events.get(events.size() - 1);
    }

    @Test
    public void attribution_reachesAdjustAndFirebase() throws Exception {
        ExampleGameActivity activity = SdkTestHost.start("{}");
        AdjustConfig config = Adjust.config();
        assertEquals("example_adjust_token", config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, config.environment);
        assertEquals("example_tracker", config.defaultTracker);
        assertEquals(LogLevel.WARN, config.logLevel);
        assertTrue(config.sendInBackground);
        // Counts are read before starting an extra activity so the check holds whatever earlier
        // activities did; one more resume and one more pause show that lifecycle calls of any
        // activity are forwarded.
        int resumes = Adjust.resumes();
        int pauses = Adjust.pauses();
        Robolectric.buildActivity(Activity.class).setup().pause();
        shadowOf(getMainLooper()).idle();
        assertEquals(resumes + 1, Adjust.resumes());
        assertEquals(pauses + 1, Adjust.pauses());

        // Channel 2 goes to Adjust; JSON values become string callback parameters, so the number 3
        // reads back as "3".
        YHAttribution.logEvent(2, "abc123", new JSONObject("{\"level\":3,\"name\":\"x\"}"));
        assertEquals("abc123", lastEvent().eventToken);
        assertEquals("3", lastEvent().callbackParameters.get("level"));
        assertEquals("x", lastEvent().callbackParameters.get("name"));
        // Unparsable JSON still logs the event, only with no callback parameters.
        AttributionUnityWrapper.logEvent(2, "def456", "not json");
        assertEquals("def456", lastEvent().eventToken);
        assertTrue(lastEvent().callbackParameters.isEmpty());
        int count = Adjust.events().size();
        // Channel 3 adds no Adjust event, so the count is unchanged.
        YHAttribution.logEvent(3, "ignored");
        assertEquals(count, Adjust.events().size());

        AttributionUnityWrapper.setRevenue("rev789", 4.99, "USD", "order-1");
        assertEquals("rev789", lastEvent().eventToken);
        assertEquals(4.99, lastEvent().revenue, 0);
        assertEquals("USD", lastEvent().currency);
        assertEquals("order-1", lastEvent().orderId);
        // An empty order id is stored as null rather than as an empty string.
        YHAttribution.setRevenue("rev789", 1, "EUR", "");
        assertNull(lastEvent().orderId);

        YHAttribution.setPushToken("push-token");
        assertEquals("push-token", Adjust.pushToken());

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());

        // Channel 1 goes to Firebase; each JSON value is typed into the Bundle: ints, booleans,
        // doubles and strings natively, the nested object and array as their JSON text, while the
        // long 12345678901 is left out.
        AttributionUnityWrapper.logEvent(1, "level_up",
                "{\"level\":3,\"vip\":true,\"score\":1.5,\"name\":\"n\",\"obj\":{\"a\":1},\"arr\":[1],\"big\":12345678901}");
        Object[] event = analytics.events.get(analytics.events.size() - 1);
        assertEquals("level_up", event[0]);
        Bundle params = (Bundle) event[1];
        assertEquals(3, params.getInt("level"));
        assertTrue(params.getBoolean("vip"));
        assertEquals(1.5, params.getDouble("score"), 0);
        assertEquals("n", params.getString("name"));
        assertEquals("{\"a\":1}", params.getString("obj"));
        assertEquals("[1]", params.getString("arr"));
        assertFalse(params.containsKey("big"));
        YHAttribution.logEvent(1, "tutorial_done");
        // An event logged with no parameters reaches Firebase with a null Bundle.
        assertNull(analytics.events.get(analytics.events.size() - 1)[1]);

        AttributionUnityWrapper.setUserId("user-1");
        AttributionUnityWrapper.setUserProperty("tier", "gold");
        AttributionUnityWrapper.setCurrentScreen("Shop", "ShopView");
        // The duration is given in seconds and stored in milliseconds: 30 becomes 30000.
        AttributionUnityWrapper.setSessionTimeoutDuration(30);
        assertEquals("user-1", analytics.userId);
        assertEquals("gold", analytics.userProperties.get("tier"));
        // The screen is attached to the activity the host started, so it must be that same object.
        assertSame(activity, analytics.currentScreen[0]);
        assertEquals("Shop", analytics.currentScreen[1]);
        assertEquals("ShopView", analytics.currentScreen[2]);
        assertEquals(30000, analytics.sessionTimeoutMillis);
    }
}
