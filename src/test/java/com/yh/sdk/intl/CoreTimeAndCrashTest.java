package com.yh.sdk.intl;

import static android.os.Looper.getMainLooper;
import static com.yh.sdk.intl.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Log;

import com.yh.sdk.common.log.LoggerPrinter;
import com.yh.sdk.example.SdkTestHost;
import com.yh.sdk.example.TestHosts;
import com.yh.sdk.intl.crash.CrashHandler;
import com.yh.sdk.intl.util.CoreSpUtils;
import com.yh.sdk.intl.util.TimeUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;


import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Server time sync and the crash record. The hosts written in the code (time service, analytics
 * upload) are redirected from the test side to a local server (TestHosts).
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTimeAndCrashTest {
    private static final long SERVER_MS = 1_000_000_000_000L; // 2001-09-09T01:46:40Z
    private static final MockWebServer SERVER = new MockWebServer();
    private static final AtomicInteger TIME_REQUESTS = new AtomicInteger();
    private static final List<String> ANALYTICS = new CopyOnWriteArrayList<>();
    private static final List<Throwable> PREVIOUS_HANDLER = new CopyOnWriteArrayList<>();
    /** The stored crash count when the crash reached the previous handler (which ends the process). */
    private static final AtomicInteger TIMES_AT_HAND_ON = new AtomicInteger();
    /** Answers for the time service, in turn; the last one repeats. */
    private static volatile MockResponse[] sTimeAnswers = {new MockResponse().setResponseCode(500)};

    @BeforeClass
    public static void redirectHttps() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            TIMES_AT_HAND_ON.set(CoreSpUtils.getInt("crash_times", 0));
            PREVIOUS_HANDLER.add(e);
        });
        SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().equals("/ntp/apis/v1/millisec")) {
                    MockResponse[] answers = sTimeAnswers;
                    return answers[Math.min(TIME_REQUESTS.getAndIncrement(), answers.length - 1)];
                }
                if (request.getPath().equals("/apis/v1/sdk/analytics")) {
                    try (InputStream in = new GZIPInputStream(request.getBody().inputStream())) {
                        ANALYTICS.add(new Buffer().readFrom(in).readUtf8());
                    } catch (IOException e) {
                        throw new AssertionError(e);
                    }
                }
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"\"}");
            }
        });
        SERVER.start();
        TestHosts.route(SERVER, "time-service.example", "logstash.example", "logstash-backup.example",
                "logstash.analytics.example", "logstash-backup.analytics.example");
    }

    @Test
    public void serverTimeRetriesThenFallsBackOrSyncs() {
        TIME_REQUESTS.set(0);
        SdkTestHost.start("{}");
        // The start's sync: every answer fails, so it asks four times and keeps the local clock.
        await(() -> TIME_REQUESTS.get() >= 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, TIME_REQUESTS.get());
        assertTrue(TimeUtils.getRealNowTimeMillis() > SERVER_MS + 365L * 24 * 3600 * 1000);

        // An HTTP error and a refused answer are retried; the third answer sets the server time.
        TIME_REQUESTS.set(0);
        sTimeAnswers = new MockResponse[]{new MockResponse().setResponseCode(500),
                new MockResponse().setBody("{\"code\":1,\"msg\":\"busy\"}"),
                new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{\"ms\":" + SERVER_MS + "}}")};
        TimeUtils.startUpdateServerTime();
        await(() -> TimeUtils.getRealNowTimeMillis() < SERVER_MS + 60_000);
        assertEquals(3, TIME_REQUESTS.get());
        // From then on the time runs on the elapsed-time clock from the server's value.
        assertEquals(SERVER_MS, TimeUtils.getRealNowTimeMillis());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(SERVER_MS + 5000, TimeUtils.getRealNowTimeMillis());
        assertEquals("20010909T014645Z", TimeUtils.getRealNowUTCISO8601Time());
        assertEquals("19700101T000000Z", TimeUtils.getUTCISO8601Time(new Date(0)));
    }

    @Test
    public void crashIsCountedTrackedLoggedAndHandedOn() throws Exception {
        SdkTestHost.start("{}");
        CoreTestSupport.LogRecorder logs = new CoreTestSupport.LogRecorder();
        LoggerPrinter.addGlobalAdapter(logs);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        IllegalStateException crash = new IllegalStateException("boom");
        Thread thread = new Thread(() -> {
        }, "game-thread");
        handler.uncaughtException(thread, crash);

        // Handed on to the handler that was installed before the SDK started.
        assertSame(crash, PREVIOUS_HANDLER.get(PREVIOUS_HANDLER.size() - 1));
        await(() -> !logs.find(Log.ERROR, "app_crash").isEmpty() && CoreSpUtils.getInt("crash_times", 0) >= 1);
        JSONObject logged = new JSONObject(logs.find(Log.ERROR, "app_crash").get(0)[2]);
        assertEquals("java.lang.IllegalStateException: boom", logged.getString("exception"));
        assertEquals("game-thread", logged.getString("thread"));
        assertTrue(logged.getString("stacktrace").contains("CoreTimeAndCrashTest"));
        assertTrue(logged.getInt("crash_times") >= 1);
        // The count was already stored when the crash was handed on (that handler ends the process).
        assertEquals(CoreSpUtils.getInt("crash_times", 0), TIMES_AT_HAND_ON.get());
        // The analytics event went out at once, carrying the crash count.
        await(() -> ANALYTICS.stream().anyMatch(body -> body.contains("app_crash") && body.contains("crash_times")));
    }
}
