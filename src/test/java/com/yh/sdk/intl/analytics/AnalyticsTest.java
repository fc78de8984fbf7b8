/*
 * Tests that analytics events reach the analytics upload path on a local server standing in for a
 * primary and a backup host, whether tracked through the Unity wrapper, the Java entry or the
 * manager. Every test first points the one shared server at answer 200 and starts the SDK. It then
 * waits for an uploaded log by a field's value and inspects the request that carried it. Failure
 * tests switch the answer to 500, make the primary host unknown, or seed a legacy database before
 * the SDK starts again, then check that rows are sent again, the backup host is tried, or old rows
 * go out first.
 */
package com.yh.sdk.intl.analytics;

import static com.yh.sdk.example.UploadServer.awaitGone;
import static com.yh.sdk.example.UploadServer.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.example.TestHosts;
import com.yh.sdk.example.UploadServer;
import com.yh.sdk.intl.YHPlatform;
import com.yh.sdk.intl.manager.AnalyticsManager;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Analytics events from the game's entries to the upload host (redirected to a local server). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Path every upload is matched on; the backup-host test also joins it to each host name to
     * find the opened https URLs.
     */
    private static final String API = "/apis/v1/sdk/analytics";
    /**
     * Name of the current event database file that awaitGone is pointed at.
     */
    private static final String DB = "yh-analytics-20220110.db";
    private static final String PRIMARY = "logstash.analytics.example";
    private static final String BACKUP = "logstash-backup.analytics.example";
    /**
     * Static so the server started by the first test serves all tests in the class.
     */
    private static UploadServer srv;

    @Before
    public void startSdk() throws Exception {
        if (srv == null) {
            srv = UploadServer.start(PRIMARY, BACKUP);
        }
        // Reset on every start because some tests leave the shared server answering 500, which
        // would fail the next test's uploads.
        srv.answer(200);
        SdkTestHost.start("{}");
    }

    @Test
    public void trackedEventsUploadGzippedWithPresetSuperAndCallerAttributes() throws Exception {
        // The super property is registered before tracking, so each event below can be checked for
        // whether it carries vip.
        AnalyticsUnityWrapper.registerSuperProperties("{\"vip\":3}");
        YHAnalytics.track("p_full", "{\"k\":\"full\"}", 2);
        assertSame(AnalyticsManagerProvider.getInstance(), AnalyticsManager.impl());
        // Level 1 through the manager: the upload shows its attributes are exactly the caller's
        // map, with neither vip nor preset fields.
        AnalyticsManager.safeImpl().track("p_tiny", Collections.<String, Object>singletonMap("k", "tiny"), 1);
        JSONObject result = new JSONObject(
                AnalyticsUnityWrapper.trackImmediately("p_normal", "{\"k\":\"normal\"}", 0));
        String session = AnalyticsUnityWrapper.getClientSession();
        // The id is the client session, then "-track-", then digits, so it can be checked against
        // the live session.
        assertTrue(result.getString("log_id").matches(session + "-track-\\d+"));

        // A null last argument means no action is run while waiting.
        JSONObject normal = srv.await(API, "event", "p_normal", null);
        assertEquals(result.getString("log_id"), normal.getString("log_id"));
        assertEquals(result.getLong("log_time"), normal.getLong("log_time"));
        assertEquals(session, normal.getString("client_session"));
        assertEquals("client", normal.getString("source_type"));
        // The request that carried this log, used to check the body was sent gzip encoded.
        RecordedRequest request = srv.requestOf(API, normal);
        assertEquals("gzip", request.getHeader("content-encoding"));

        JSONObject attrs = new JSONObject(normal.getString("attributes"));
        assertEquals("normal", attrs.getString("k"));
        assertEquals(3, attrs.getInt("vip"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), attrs.getString("package_name"));
        // Level 0 gets package_name and super properties but no device fields; level 2 below also
        // gets manufacturer and device_model.
        assertFalse(attrs.has("manufacturer"));
        JSONObject full = new JSONObject(srv.await(API, "event", "p_full", null).getString("attributes"));
        assertTrue(full.has("manufacturer") && full.has("device_model") && full.has("package_name"));
        assertEquals(3, full.getInt("vip"));
        assertEquals("{\"k\":\"tiny\"}", srv.await(API, "event", "p_tiny", null).getString("attributes"));
        awaitGone(DB, "event", "p_normal");
    }

    @Test
    public void failedUploadKeepsRowsForTheNextUpload() throws Exception {
        srv.answer(500);
        // The server still records the request it answers with 500, so the event is found even
        // though the upload failed.
        YHAnalytics.trackImmediately("kept", (String) null);
        srv.await(API, "event", "kept", null);
        srv.answer(200);
        // A new event starts another upload once the answer is 200 again.
        YHAnalytics.trackImmediately("after_failure", (String) null);
        srv.await(API, "event", "after_failure", null);
        // the failed request carried it, and a later one carried it again
        int carried = 0;
        for (RecordedRequest request : srv.on(API)) {
            carried += logs(request).toString().contains("\"event\":\"kept\"") ? 1 : 0;
        }
        // At least two: the failed request and a later retry both carried "kept".
        assertTrue(carried >= 2);
        awaitGone(DB, "event", "\"kept\"");
    }

    @Test
    public void unknownHostSwitchesToTheBackupHost() throws Exception {
        // Finally restores routing, because the server is shared and later tests upload to the
        // primary host.
        TestHosts.unknownHost(PRIMARY);
        try {
            YHAnalytics.trackImmediately("via_backup", (String) null);
            srv.await(API, "event", "via_backup", null);
        } finally {
            TestHosts.route(srv.server, PRIMARY);
        }
        List<String> opened = TestHosts.opened();
        // Latest attempt on the primary; the backup URL must appear after it, not in some earlier
        // test.
        int primary = opened.lastIndexOf("https://" + PRIMARY + API);
        assertTrue(opened.toString(), primary >= 0
                && opened.subList(primary, opened.size()).contains("https://" + BACKUP + API));
    }

    /** The legacy analytics database with its event table, as an older SDK left it. */
    private static SQLiteDatabase legacyDatabase(Application app) {
        // Mode 0 is private to the app.
        SQLiteDatabase legacy = app.openOrCreateDatabase("aws-analytics.db", 0, null);
        legacy.execSQL("CREATE TABLE event1(log_id varchar not null,client_session varchar,"
                + "event varchar not null,log_type varchar not null,source_type varchar not null,"
                + "log_time varchar not null,attributes varchar)");
        return legacy;
    }

    @Test
    public void legacyDatabaseIsDrainedFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase legacy = legacyDatabase(app);
        ContentValues row = new ContentValues();
        row.put("log_id", "old-1");
        row.put("client_session", "old-session");
        row.put("event", "legacy_event");
        row.put("log_type", "track");
        row.put("source_type", "client");
        row.put("log_time", "1600000000000");
        row.put("attributes", "{\"a\":\"b\"}");
        legacy.insert("event1", null, row);
        legacy.setVersion(2);
        legacy.close();
        // the game's next launch finds the legacy file
        YHPlatform.onAppCreate(app);

        YHAnalytics.trackImmediately("fresh_event", (String) null);
        JSONObject old = srv.await(API, "event", "legacy_event", null);
        assertEquals("old-1", old.getString("log_id"));
        assertEquals("track", old.getString("log_type"));
        assertEquals("{\"a\":\"b\"}", old.getString("attributes"));
        JSONArray batch = logs(srv.requestOf(API, old));
        // The legacy row went in a batch of its own, sent ahead of the new event.
        assertFalse(batch.toString().contains("fresh_event"));
        Runnable kick = () -> YHAnalytics.trackImmediately("kick", (String) null);
        // Each waiting round runs kick, tracking another event to start an upload until
        // fresh_event is seen.
        srv.await(API, "event", "fresh_event", kick);
        // Up to 100 rounds of 200 ms, about 20 seconds, kicking uploads until the legacy file is
        // deleted.
        for (int i = 0; i < 100 && app.getDatabasePath("aws-analytics.db").exists(); i++) {
            kick.run();
            Thread.sleep(200);
        }
        assertFalse(app.getDatabasePath("aws-analytics.db").exists());
    }

    @Test
    public void legacyRowTooBigForTheWindowIsDroppedAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase legacy = legacyDatabase(app);
        // 11 MiB of characters, larger than the 10 MiB window.
        char[] big = new char[11 * 1024 * 1024];
        Arrays.fill(big, 'x');
        // near-0 and near-2 do not fit the 10 MiB cursor window; near-1 and near-3 are good rows
        String[] attributes = {new String(big), "{}", new String(big), "{}"};
        for (int i = 0; i < attributes.length; i++) {
            legacy.execSQL("INSERT INTO event1 VALUES(?,'old-session','legacy_near_big','track','client','1600000000000',?)",
                    new Object[]{"near-" + i, attributes[i]});
        }
        legacy.setVersion(2);
        legacy.close();
        // The first uploads fail, so rows read from the legacy file must be kept.
        srv.answer(500);
        YHPlatform.onAppCreate(app);

        // a failed upload keeps the good row read before a too-big one; a later upload carries it again
        Runnable kick = () -> YHAnalytics.trackImmediately("kick", (String) null);
        srv.await(API, "log_id", "near-1", kick);
        srv.answer(200);
        // With 200 answered, the upload that carries near-3 is the one checked for near-1.
        JSONObject last = srv.await(API, "log_id", "near-3", kick);
        assertTrue(logs(srv.requestOf(API, last)).toString().contains("\"log_id\":\"near-1\""));
    }
}
