/*
 * Tests the network diagnosis calls (ping, TCP ping, HTTP ping and traceroute), reached both
 * through a wrapper that answers with a named callback message and through YHApmNet with plain
 * callbacks. Targets are local (loopback, a local ServerSocket, a MockWebServer) or a reserved
 * .invalid host that never resolves, so results do not depend on the outside network. Each result
 * is checked twice: in the JSON returned to the caller, and in the event tracked under a scene
 * name. trackedScene waits for that event, because several calls in a test track under the same
 * event name.
 */
package com.yh.sdk.apm.net;

import static com.yh.sdk.intl.push.PushApmTestSupport.await;
import static com.yh.sdk.intl.push.PushApmTestSupport.reply;
import static com.yh.sdk.intl.push.PushApmTestSupport.startUnity;
import static com.yh.sdk.intl.push.PushApmTestSupport.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yh.sdk.apm.net.diagnosis.Result;
import com.yh.sdk.apm.net.diagnosis.Task;
import com.yh.sdk.apm.net.diagnosis.TcpPing;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ApmNetTest {

    /** The data of the last tracked event name whose scene is scene. */
    static JSONObject trackedScene(String name, String scene) throws InterruptedException {
        // Returns null for a matching event with the wrong scene so await keeps waiting, instead
        // of taking an event left by an earlier call.
        return await(() -> {
            JSONObject t = tracked(name);
            return t != null && scene.equals(t.optString("scene")) ? t : null;
        });
    }

    @Test
    public void ping_parsesTheSummary_andIsTracked() throws Exception {
        startUnity("{}");
        // reply returns the JSON sent back under the OnPingActionCallback name; the extras supply
        // image_host, but their scene value is replaced by the first argument, as the login
        // assertion shows.
        JSONObject r = reply(() -> YHApmNetUnityWrapper.ping("login", "127.0.0.1", 3, 56, 100,
                "{\"scene\":\"other\",\"image_host\":\"img.example\"}"), "OnPingActionCallback");
        assertEquals(0, r.getInt("code"));
        JSONObject d = r.getJSONObject("data");
        assertEquals("127.0.0.1", d.getString("host_ip"));
        // 200 is asserted although 100 was passed in, so the reported interval is not the raw
        // argument.
        assertEquals(200, d.getInt("interval"));
        assertEquals(3, d.getInt("responseNum"));
        assertEquals(0, d.getDouble("loss"), 0);
        assertTrue(d.getDouble("min") >= 0 && d.getDouble("min") <= d.getDouble("avg") && d.getDouble("avg") <= d.getDouble("max"));
        assertEquals("login", d.getString("scene"));
        assertEquals("img.example", d.getString("image_host"));
        assertEquals("ping", d.getString("method"));
        assertFalse(d.getString("trace_id").isEmpty());
        assertTrue(d.getLong("end_timestamp") >= d.getLong("start_timestamp"));
        assertEquals("127.0.0.1", trackedScene("yh_apm_net_ping_result", "login").getString("host_ip"));

        // the callback may be omitted: the result is still tracked; a comma locale still gives
        // ping a valid interval (ping prints "ping: ..." on a bad argument)
        List<String> lines = new CopyOnWriteArrayList<>();
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            YHApmNet.ping("background", "127.0.0.1", 1, 56, 200, null, lines::add, null);
            assertEquals(1, trackedScene("yh_apm_net_ping_result", "background").getInt("responseNum"));
        } finally {
            // Restored in finally so later tests never run under the German locale, even when the
            // assertion fails.
            Locale.setDefault(locale);
        }
        assertFalse(lines.toString(), lines.stream().anyMatch(l -> l.startsWith("ping:")));

        // An unresolvable host answers with code -1 and no loss field, so callers must check code
        // before reading statistics.
        r = reply(() -> YHApmNetUnityWrapper.ping("login", "no-such-host.invalid", 1, 56, 200, null), "OnPingActionCallback");
        assertEquals(-1, r.getInt("code"));
        assertFalse(r.getJSONObject("data").has("loss"));
    }

    @Test
    public void tcpPing_openAndClosedPorts() throws Exception {
        startUnity("{}");
        // Port 0 picks a free port; the second socket is closed at once so its port refuses
        // connections.
        ServerSocket open = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        ServerSocket closed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        closed.close();

        JSONObject d = reply(() -> YHApmNetUnityWrapper.tcpPing("tcp-open", "127.0.0.1", open.getLocalPort(), 2, 1000, 200, null),
                "OnTcpPingActionCallback").getJSONObject("data");
        assertEquals(2, d.getInt("responseNum"));
        assertEquals(0, d.getDouble("loss"), 0);
        assertEquals("tcpping", d.getString("method"));
        assertEquals(open.getLocalPort(), trackedScene("yh_apm_net_tcpping_result", "tcp-open").getInt("port"));

        JSONObject r = reply(() -> YHApmNetUnityWrapper.tcpPing("tcp-closed", "127.0.0.1", closed.getLocalPort(), 2, 1000, 200, null),
                "OnTcpPingActionCallback");
        // Code stays 0 for a refused port; the failures show up only as loss 1, zero responses and
        // min -1.
        assertEquals(0, r.getInt("code"));
        d = r.getJSONObject("data");
        assertEquals(0, d.getInt("responseNum"));
        assertEquals(1, d.getDouble("loss"), 0);
        assertEquals(-1, d.getDouble("min"), 0);

        // count 0 still answers; a null callback still tracks; stop() after the first attempt
        // counts only that attempt
        d = reply(() -> YHApmNetUnityWrapper.tcpPing("tcp-none", "127.0.0.1", open.getLocalPort(), 0, 1000, 200, null),
                "OnTcpPingActionCallback").getJSONObject("data");
        assertEquals(0, d.getInt("responseNum"));
        assertEquals(1, d.getDouble("loss"), 0);
        YHApmNet.tcpPing("tcp-nocb", "127.0.0.1", open.getLocalPort(), 1, 1000, 200, null, null, null);
        assertEquals(1, trackedScene("yh_apm_net_tcpping_result", "tcp-nocb").getInt("responseNum"));
        // The future carries the Task out of TcpPing.start so the line listener, which runs during
        // the probe, can call stop on it; join blocks until start has returned.
        CompletableFuture<Task> task = new CompletableFuture<>();
        d = run(cb -> task.complete(TcpPing.start("127.0.0.1", closed.getLocalPort(), 5, 1000, 200,
                line -> { if (line.startsWith("count 1 ")) task.join().stop(); }, cb))).getData();
        assertEquals(0, d.getInt("responseNum"));
        assertEquals(1, d.getDouble("loss"), 0);
        open.close();
    }

    /**
     * Hands the call a callback that stores the Result, then waits until it is set; the
     * AtomicReference makes the value visible if the answer comes on another thread.
     */
    static Result run(java.util.function.Consumer<NetDiagnosis.Callback> call) throws InterruptedException {
        AtomicReference<Result> result = new AtomicReference<>();
        call.accept(result::set);
        return await(result::get);
    }

    @Test
    public void httpPingAndTraceroute_toLocalTargets() throws Exception {
        startUnity("{}");
        MockWebServer server = new MockWebServer();
        // Three responses are queued because one httpPing issues three requests, which matches
        // both getRequestCount and responseNum below.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setBody("ok"));
        }
        server.start();
        Result r = run(cb -> YHApmNet.httpPing("http", server.url("/health").toString(), null, null, cb));
        assertEquals(0, r.getCode());
        assertEquals(3, server.getRequestCount());
        assertEquals("/health", server.takeRequest().getPath());
        assertEquals(200, r.getData().getInt("status"));
        assertEquals(3, r.getData().getInt("responseNum"));
        assertEquals("http", trackedScene("yh_apm_net_http_result", "http").getString("method"));
        // With the server shut down and the .invalid host failing name resolution, the run reports
        // code -1.
        server.shutdown();
        assertEquals(-1, run(cb -> YHApmNet.httpPing("http", "http://no-such-host.invalid/", null, null, cb)).getCode());
        // with no callback the result is still tracked
        YHApmNet.httpPing("http-nocb", "http://no-such-host.invalid/", null, null, null);
        assertEquals(-1, trackedScene("yh_apm_net_http_result", "http-nocb").getInt("code"));

        List<String> lines = new CopyOnWriteArrayList<>();
        // Loopback answers at the first hop, so reached is true and hop_count is 1; the 2 passed
        // here matches the two times recorded for that hop.
        r = run(cb -> YHApmNet.traceroute("trace", "127.0.0.1", 3, 2, null, lines::add, cb));
        assertEquals(0, r.getCode());
        JSONObject d = r.getData();
        assertTrue(d.getBoolean("reached"));
        assertEquals(1, d.getInt("hop_count"));
        JSONObject hop = d.getJSONArray("hops").getJSONObject(0);
        assertEquals("127.0.0.1", hop.getString("ip"));
        assertEquals(0, hop.getDouble("loss"), 0);
        assertEquals(2, hop.getJSONArray("times").length());
        // Each progress line begins with the hop number and the address.
        assertTrue(lines.get(0).startsWith("1 127.0.0.1"));
        assertEquals(1, trackedScene("yh_apm_net_traceroute_result", "trace").getInt("hop_count"));
        YHApmNet.traceroute("trace-nocb", "127.0.0.1", 3, 1, null, null, null);
        assertEquals(1, trackedScene("yh_apm_net_traceroute_result", "trace-nocb").getInt("hop_count"));
    }
}
