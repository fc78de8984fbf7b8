package com.yh.sdk.example;

import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test side only: a local server for the SDK's gzipped {"logs":[...]} uploads (analytics, SDK and
 * game logs), reached through {@link TestHosts}. It answers every request with the current answer
 * (default 200 {"code":0}) and keeps what it received for the test to search.
 */
public final class UploadServer extends Dispatcher {
    public final MockWebServer server = new MockWebServer();
    private final List<RecordedRequest> received = new ArrayList<>();
    private volatile MockResponse answer = ok();

    public static UploadServer start(String... hosts) throws IOException {
        UploadServer upload = new UploadServer();
        upload.server.setDispatcher(upload);
        upload.server.start();
        TestHosts.route(upload.server, hosts);
        return upload;
    }

    private static MockResponse ok() {
        return new MockResponse().setBody("{\"code\":0,\"msg\":\"\"}");
    }

    /** Answers later requests with this HTTP status (200 gives the success envelope). */
    public void answer(int status) {
        answer = status == 200 ? ok() : new MockResponse().setResponseCode(status).setBody("down");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // the answer is taken before the request is seen, so a test that changes it on seeing the
        // request changes only later answers
        MockResponse reply = answer;
        synchronized (received) {
            received.add(request);
            received.notifyAll();
        }
        return reply;
    }

    /** The uploaded entries of a gzipped {"logs":[...]} body. */
    public static JSONArray logs(RecordedRequest request) {
        try {
            byte[] json = Okio.buffer(Okio.source(new GZIPInputStream(
                    request.getBody().clone().inputStream()))).readByteArray();
            return new JSONObject(new String(json, "UTF-8")).getJSONArray("logs");
        } catch (Exception e) {
            throw new AssertionError("not a gzipped {\"logs\":[...]} body: " + request, e);
        }
    }

    /** Requests on this path received so far. */
    public List<RecordedRequest> on(String path) {
        List<RecordedRequest> result = new ArrayList<>();
        synchronized (received) {
            for (RecordedRequest r : received) {
                if (path.equals(r.getPath())) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /** Entries on this path received so far, each request's in order. */
    public List<JSONObject> entries(String path) {
        List<JSONObject> result = new ArrayList<>();
        for (RecordedRequest r : on(path)) {
            JSONArray logs = logs(r);
            for (int i = 0; i < logs.length(); i++) {
                Object o = logs.opt(i);
                result.add(o instanceof JSONObject ? (JSONObject) o
                        : new JSONObject(Collections.singletonMap("raw", o)));
            }
        }
        return result;
    }

    /** The first entry on the path whose key holds the value ("raw" for string entries); waits up
     *  to 20 s, running kick (e.g. a flush) every half second while nothing has arrived. */
    public JSONObject await(String path, String key, String value, Runnable kick) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            for (JSONObject entry : entries(path)) {
                if (value.equals(entry.optString(key, null))) {
                    return entry;
                }
            }
            synchronized (received) {
                received.wait(500);
            }
            if (kick != null) {
                kick.run();
            }
        }
        fail("no entry " + key + "=" + value + " on " + path);
        return null;
    }

    /** The request on the path that carried the entry (see await). */
    public RecordedRequest requestOf(String path, JSONObject entry) {
        for (RecordedRequest r : on(path)) {
            if (logs(r).toString().contains(entry.toString())) {
                return r;
            }
        }
        throw new AssertionError(entry.toString());
    }

    /** The data column of a table in one of the app's databases (empty when the file is absent). */
    public static List<String> storedRows(String dbName, String table) throws InterruptedException {
        File file = RuntimeEnvironment.getApplication().getDatabasePath(dbName);
        for (int attempt = 0; ; attempt++) {
            List<String> rows = new ArrayList<>();
            if (!file.exists()) {
                return rows;
            }
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.query(table, new String[]{"data"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    rows.add(c.getString(0));
                }
                return rows;
            } catch (SQLiteException busy) {
                if (attempt > 20) {
                    throw busy;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Waits up to 20 s until no row of the table contains the text. */
    public static void awaitGone(String dbName, String table, String text) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (storedRows(dbName, table).toString().contains(text)) {
            if (System.currentTimeMillis() > end) {
                fail(text + " still stored in " + dbName);
            }
            Thread.sleep(100);
        }
    }
}
