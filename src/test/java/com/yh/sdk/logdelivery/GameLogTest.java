/*
 * Checks that game logs sent through LogUnityWrapper arrive as JSON entries on the log and raw
 * endpoints of a local upload server, and that a per-second limit drops extra logs. The upload
 * server is static and started once, then shared by both tests. The SDK is started again before
 * each test. Each test finds its entries by a unique short_message (or raw) value, and hands every
 * await a flush runnable along with that value.
 */
package com.yh.sdk.logdelivery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.example.UploadServer;
import com.yh.sdk.intl.core.YHSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Game logs from LogUnityWrapper to /apis/v1/game/log and /apis/v1/game/raw. */
@RunWith(RobolectricTestRunner.class)
public class GameLogTest {
    private static final String LOG = "/apis/v1/game/log";
    private static final String RAW = "/apis/v1/game/raw";
    /**
     * Sends an empty JSON array through the immediate batch path, so it adds no entry of its own;
     * it is the runnable passed to every await on LOG.
     */
    private static final Runnable FLUSH = () -> LogUnityWrapper.logMultiImmediately("[]");
    private static UploadServer srv;

    @Before
    public void startSdk() throws Exception {
        // Only the first test starts the server, with two host names; later tests reuse it.
        if (srv == null) {
            srv = UploadServer.start("logstash.example", "logstash-backup.example");
        }
        SdkTestHost.start("{}");
    }

    @Test
    public void unityLogsReachTheGameEndpoints() throws Exception {
        // LogDeliveryPlugin, loaded from its asset, created the manager (and its flush timer)
        boolean timer = false;
        // Scans every live thread for one named GameLogTime; `|=` keeps the flag true once any
        // match is seen.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            timer |= "GameLogTime".equals(t.getName());
        }
        assertTrue(timer);

        // These presets are set before the logs below and show up in their entries: normal_msg's
        // attributes equal this JSON exactly.
        LogUnityWrapper.registerSuperPresets("{\"server\":\"s1\"}");
        LogUnityWrapper.setAppVersion("9.9.9");
        LogUnityWrapper.setUID("u1");
        LogUnityWrapper.setSourceId("src1");
        // Last argument 1 yields attributes "{}" (see the last assert of this block), while
        // normal_msg with 0 carries the presets.
        LogUnityWrapper.log("tiny_msg", "no attributes", 1);
        LogUnityWrapper.logImmediately("normal_msg", "full text", 0);
        JSONObject normal = srv.await(LOG, "short_message", "normal_msg", FLUSH);
        assertEquals("full text", normal.getString("full_message"));
        assertEquals("9.9.9", normal.getString("app_version"));
        assertEquals("u1", normal.getString("uid"));
        assertEquals("src1", normal.getString("source_id"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), normal.getString("package_name"));
        String session = YHSDK.sharedInstance().getClientSession();
        // log_id is the client session, then "-game-", then digits; the session is put into the
        // regex unescaped.
        assertTrue(normal.getString("log_id").matches(session + "-game-\\d+"));
        assertEquals("{\"server\":\"s1\"}", normal.getString("attributes"));
        // The HTTP request that carried this entry was sent gzip-encoded.
        assertEquals("gzip", srv.requestOf(LOG, normal).getHeader("content-encoding"));
        assertEquals("{}", srv.await(LOG, "short_message", "tiny_msg", FLUSH).getString("attributes"));

        // In a batch, an entry with type 2 gets device fields plus the presets in its attributes,
        // and an entry with no full_message gets "".
        LogUnityWrapper.logMultiImmediately("[{\"short_message\":\"multi_full\",\"type\":2},"
                + "{\"short_message\":\"multi_b\"}]");
        JSONObject full = new JSONObject(
                srv.await(LOG, "short_message", "multi_full", FLUSH).getString("attributes"));
        assertTrue(full.has("manufacturer") && full.has("device_model"));
        assertEquals("s1", full.getString("server"));
        assertEquals("", srv.await(LOG, "short_message", "multi_b", FLUSH).getString("full_message"));

        // Raw strings go to RAW and are matched by their "raw" field; rawFlush is the same
        // empty-batch trick on the raw path.
        LogUnityWrapper.logMultiRawImmediately("[\"raw-1\",\"raw-2\"]");
        Runnable rawFlush = () -> LogUnityWrapper.logMultiRawImmediately("[]");
        srv.await(RAW, "raw", "raw-1", rawFlush);
        srv.await(RAW, "raw", "raw-2", rawFlush);
    }

    @Test
    public void maxQpsKeepsTheFirstLogOfEachSecond() throws Exception {
        // The finally block restores 0 even when an await fails, so the limit of 1 does not carry
        // into the other test.
        LogUnityWrapper.setMaxQPS(1);
        try {
            // a device's clock is far past the first window's 1 s when the first log comes
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Both logs fall in the same one-second window: qps_first is kept and qps_dropped is
            // not.
            LogUnityWrapper.log("qps_first", "", 0);
            LogUnityWrapper.log("qps_dropped", "", 0);
            // Another second of looper time opens the next window, so qps_next_second is accepted.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            LogUnityWrapper.logImmediately("qps_next_second", "", 0);
            srv.await(LOG, "short_message", "qps_next_second", FLUSH);
            srv.await(LOG, "short_message", "qps_first", FLUSH);
        } finally {
            LogUnityWrapper.setMaxQPS(0);
        }
        FLUSH.run();
        // Waits 500 ms of real time after the flush before checking that the dropped log never
        // reached LOG.
        Thread.sleep(500);
        assertFalse(srv.entries(LOG).toString().contains("qps_dropped"));
    }
}
