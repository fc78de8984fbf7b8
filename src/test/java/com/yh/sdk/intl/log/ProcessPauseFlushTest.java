/*
 * Drives one app lifecycle from start to process pause. It installs the manifest's providers,
 * starts a local upload server for the four log hosts, starts the SDK and waits for the analytics
 * start batch. It then writes SDK and game log rows and waits until both stores hold them, so the
 * flush cannot run before they exist. Finally it pauses the game activity and waits until the
 * pause uploads the rows, reports app_pause and deletes the SDK log row.
 */
package com.yh.sdk.intl.log;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.yh.sdk.example.UploadServer.storedRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.common.log.Printer;
import com.yh.sdk.example.ExampleGameActivity;
import com.yh.sdk.example.ManifestProviders;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.example.UploadServer;
import com.yh.sdk.logdelivery.LogUnityWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The process lifecycle as in an app: the manifest's startup provider attaches
 * ProcessLifecycleOwner, whose ON_PAUSE flushes the SDK log store and the game log store. One
 * method: AppInitializer and ProcessLifecycleOwner are per process.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessPauseFlushTest {
    /**
     * The analytics upload path, used both for the start batch and for the app_pause event.
     */
    private static final String ANALYTICS = "/apis/v1/sdk/analytics";

    @Test
    public void startSendsPluginEventsAndProcessPauseFlushesLogStores() throws Exception {
        // Runs before the SDK start so that the startup providers are in place before the game
        // activity resumes, which the RESUMED check below depends on.
        ManifestProviders.install(RuntimeEnvironment.getApplication());
        UploadServer srv = UploadServer.start("logstash.example", "logstash-backup.example",
                "logstash.analytics.example", "logstash-backup.analytics.example");
        ExampleGameActivity game = SdkTestHost.start("{}");

        // init flushes the analytics plugin's start events
        JSONObject sdkInit = srv.await(ANALYTICS, "event", "sdk_init", null);
        // The request that carried sdk_init also carries app_start and app_activate, so all three
        // travel in one batch.
        JSONArray initBatch = UploadServer.logs(srv.requestOf(ANALYTICS, sdkInit));
        assertTrue(initBatch.toString().contains("\"event\":\"app_start\""));
        assertTrue(initBatch.toString().contains("\"event\":\"app_activate\""));
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());

        Printer log = new LoggerPrinter("game", "1.0");
        log.i("pause_probe", "{\"n\":1}");
        // A debug entry that sits below the current level. The final check, that no upload
        // contains below_level, shows it is dropped.
        log.d("below_level", "{}");
        LogUnityWrapper.log("pause_game", "full", 0);
        // Both databases are written asynchronously, so this loop polls every 50 ms until both
        // probes are stored. There is no timeout, so a row that never arrives hangs the test.
        while (!storedRows("yh-sdk-log.db", "log").toString().contains("pause_probe")
                || !storedRows("yh-game-log.db", "log").toString().contains("pause_game")) {
            Thread.sleep(50);
        }

        getInstrumentation().callActivityOnPause(game);
        // ProcessLifecycleOwner dispatches its pause after a delay, so the main looper is advanced
        // 700 ms of virtual time before the state is expected to be STARTED.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(Lifecycle.State.STARTED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());

        // The uploaded entry maps level i to "info" and carries the printer's sdk name, its
        // version and the raw message string.
        JSONObject entry = srv.await("/apis/v1/sdk/log", "event", "pause_probe", null);
        assertEquals("info", entry.getString("log_level"));
        assertEquals("game", entry.getString("sdk"));
        assertEquals("1.0", entry.getString("sdk_version"));
        assertEquals("{\"n\":1}", entry.getString("msg"));
        assertFalse(srv.entries("/apis/v1/sdk/log").toString().contains("below_level"));
        srv.await("/apis/v1/game/log", "short_message", "pause_game", null);
        srv.await(ANALYTICS, "event", "app_pause", null);
        // Waits until the uploaded row has been deleted from the SDK log store.
        UploadServer.awaitGone("yh-sdk-log.db", "log", "pause_probe");
    }
}
