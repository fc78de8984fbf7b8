/*
 * Tests the SDK log store and the console through LoggerPrinter. One upload server is started for
 * the whole class, and the SDK is started before each test. The first test sets the level to debug
 * through the dev scheme activity and writes 101 debug entries so that an upload happens. It
 * checks the uploaded entry's fields and its gzip encoding, then checks that upload requests never
 * appear in stored or uploaded logs. The second test checks that console output appears only once
 * the app is flagged debuggable.
 */
package com.yh.sdk.intl.log;

import static com.yh.sdk.example.UploadServer.storedRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.example.UploadServer;
import com.yh.sdk.intl.analytics.YHAnalytics;
import com.yh.sdk.intl.dev.DevSchemeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The SDK log store (LoggerPrinter -> LogStoreAdapter -> yh-sdk-log.db -> upload) and console. */
@RunWith(RobolectricTestRunner.class)
public class SdkLogStoreTest {
    private static final String API = "/apis/v1/sdk/log";
    /**
     * Static so the server outlives each test instance. The null check in startSdk creates it only
     * once for the class.
     */
    private static UploadServer srv;

    @Before
    public void startSdk() throws Exception {
        if (srv == null) {
            srv = UploadServer.start("logstash.example", "logstash-backup.example",
                    "logstash.analytics.example", "logstash-backup.analytics.example");
        }
        // Runs before every test, so each test begins with a started SDK.
        SdkTestHost.start("{}");
    }

    @Test
    public void over100EntriesUploadAndUploadsDoNotLogThemselvesAtDebug() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the dev scheme sets the level, then opens the game's launcher activity
        ComponentName game = new ComponentName(app, ExampleGameActivity.class);
        // Registers the game activity as the launcher, so the dev scheme activity has an activity
        // to open after it sets the level.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // The logLevel=debug query lets the d() calls below be stored. Without it they would be
        // dropped as below the level, like below_level in the pause test.
        Robolectric.buildActivity(DevSchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("yhsdkdev://log?logLevel=debug"))).create();

        Printer log = new LoggerPrinter("game", "1.0");
        // Writes 101 entries, one more than the 100 in the test's name, so an upload starts
        // without any pause.
        for (int i = 0; i < 101; i++) {
            log.d("bulk_debug", "{\"i\":" + i + "}");
        }
        JSONObject entry = srv.await(API, "event", "bulk_debug", null);
        assertEquals("debug", entry.getString("log_level"));
        assertEquals("game", entry.getString("sdk"));
        assertEquals("1.0", entry.getString("sdk_version"));
        assertEquals(app.getPackageName(), entry.getString("package_name"));
        // log_id is the client_session value followed by "-log-" and a number; for example,
        // session "abc" gives "abc-log-7".
        assertTrue(entry.getString("log_id").matches(entry.getString("client_session") + "-log-\\d+"));
        assertEquals("gzip", srv.requestOf(API, entry).getHeader("content-encoding"));

        // An analytics upload produces a request that the final check can look for in the logs.
        YHAnalytics.trackImmediately("debug_level_probe", (String) null);
        srv.await("/apis/v1/sdk/analytics", "event", "debug_level_probe", null);
        // Waits until the event has been uploaded and removed from the analytics store.
        UploadServer.awaitGone("yh-analytics-20220110.db", "event", "debug_level_probe");
        // Allows one second for any request log written after the upload to reach the store before
        // the store is read.
        Thread.sleep(1000);
        // at DEBUG requests are logged into the store, but not the uploads' own
        String stored = storedRows("yh-sdk-log.db", "log") + srv.entries(API).toString();
        // Every upload host contains "logstash", so no stored or uploaded row may mention it.
        assertFalse(stored.contains("logstash"));
    }

    @Test
    public void consolePrintsOnlyWhenTheAppIsDebuggable() {
        Printer log = new LoggerPrinter("console", "1.0");
        // Logged while the app is not yet debuggable, so this line must not reach the console.
        log.i("quiet_probe");
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        log.i("loud_probe");
        StringBuilder printed = new StringBuilder();
        // The console tag is the sdk name and version joined by "|", here console|1.0.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("console|1.0")) {
            printed.append(item.msg);
        }
        assertTrue(printed.toString().contains("loud_probe"));
        assertFalse(printed.toString().contains("quiet_probe"));
    }
}
