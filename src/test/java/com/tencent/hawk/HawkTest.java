/*
 * Runs two Robolectric tests. The first checks the device facts DeviceInfo exposes after
 * initialize, plus CPU frequency reading, a stored SDK version string and a semaphore-driven
 * stream signal. The second checks EventReporter uploads to a local MockWebServer:
 * newline-separated JSON per category, a failed upload kept for the next flush, and a final flush
 * that sends nothing.
 */
package com.tencent.hawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.tencent.hawk.bridge.DeviceInfo;
import com.tencent.hawk.bridge.DeviceProbe;
import com.tencent.hawk.d.BuglySdkVersionWriter;
import com.tencent.hawk.d.CpuFrequencyReader;
import com.tencent.hawk.d.StreamEventSignal;
import com.tencent.hawk.event.EventReporter;
import com.tencent.hawk.event.ReportConfig;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HawkTest {

  @Test
  public void deviceFactsAfterInitialize() {
    Application app = RuntimeEnvironment.getApplication();
    // Registers 1000 blocks for the data directory; with Robolectric's 4096-byte blocks the
    // expected total is 1000 * 4096.
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
    DeviceInfo.initialize(app);

    assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels, DeviceInfo.getScreenWidth());
    assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels, DeviceInfo.getScreenHeight());
    assertTrue(DeviceInfo.getCpuMinFreq() <= DeviceInfo.getCpuMaxFreq());
    assertEquals(Build.VERSION.SDK_INT, DeviceInfo.getSdkVersion());
    assertEquals(app.getPackageName(), DeviceInfo.getPackageName());
    assertEquals(Build.BRAND, DeviceInfo.getBrand());
    assertEquals(Build.MODEL, DeviceInfo.getModel());
    // DeviceInfo must report the same id DeviceProbe produces.
    assertEquals(DeviceProbe.getDeviceId(), DeviceInfo.getDeviceId());
    assertEquals(36, DeviceInfo.getDeviceId().length());
    assertEquals(1000L * 4096, DeviceInfo.getTotalStorage());
    assertEquals(-1, DeviceInfo.getLastUpdateTime());
    assertTrue(DeviceInfo.getExternalFilesPath().length() > 0);
    // no manifest versionName: the NA default
    assertEquals("N/A", DeviceInfo.getVersionName());
    // six octets pack into 48 bits; no address packs to 0
    String mac = DeviceProbe.readMacAddress();
    // For example, 0a:1b:2c:3d:4e:5f becomes the hex digits 0a1b2c3d4e5f, parsed as a long.
    assertEquals(mac == null ? 0 : Long.parseLong(mac.replace(":", ""), 16), DeviceInfo.getMacAddress());

    int[] freqs = CpuFrequencyReader.getCoreFrequencies();
    int cores = Runtime.getRuntime().availableProcessors();
    // The reader gives null above 16 cores, and otherwise one frequency per core.
    if (cores > 16) {
      assertNull(freqs);
    } else {
      assertEquals(cores, freqs.length);
      for (int f : freqs) assertTrue(f == 14 || f == 15 || f > 0);
    }

    BuglySdkVersionWriter.saveSdkVersion(app);
    assertEquals("7.1.4.20220418",
        app.getSharedPreferences("BuglySdkInfos", 0).getString("b563002ef4", null));

    Semaphore permits = new Semaphore(0);
    // Events arriving before enable release no permit. After enable each event releases one, so
    // two events leave two permits.
    StreamEventSignal signal = new StreamEventSignal(permits);
    signal.onStreamEvent();
    assertEquals(0, permits.availablePermits());
    signal.enable();
    signal.onStreamEvent();
    signal.onStreamEvent();
    assertEquals(2, permits.availablePermits());
    assertTrue(StreamEventSignal.getStartUpTime() >= 0);
  }

  /**
   * Splits the upload body on newlines and parses each line as one event object.
   */
  private static JSONObject[] lines(RecordedRequest req) throws Exception {
    String[] text = req.getBody().readUtf8().split("\n");
    JSONObject[] out = new JSONObject[text.length];
    for (int i = 0; i < text.length; i++) out[i] = new JSONObject(text[i]);
    return out;
  }

  @Test
  public void reportedEventsAndFlushesReachServer() throws Exception {
    MockWebServer server = new MockWebServer();
    server.start();
    Application app = RuntimeEnvironment.getApplication();
    // Starts with one permit, and the end of the test expects one again, so every upload must give
    // back any permit it takes.
    Semaphore upload = new Semaphore(1);
    EventReporter reporter = new EventReporter(app, upload, new ReportConfig(server.url("/hawk").toString()));

    // Null content is sent as NA, and the first event of a category gets interval 0, as net[0]
    // shows.
    reporter.reportEvent("net", 1, 2, 3, null, "x");
    reporter.reportEvent("ui", 7, 0, 0, "tap", "");
    // The 5 ms sleep makes the next net event's interval at least 5.
    Thread.sleep(5);
    reporter.reportEvent("net", 2, 2, 3, "slow", null);
    // An event with a null category shows up in neither flush below.
    reporter.reportEvent(null, 9, 0, 0, "dropped", null);
    // The first upload fails with 503 and the next two succeed, one response for each flush that
    // sends.
    server.enqueue(new MockResponse().setResponseCode(503));
    server.enqueue(new MockResponse());
    server.enqueue(new MockResponse());
    reporter.flushCategory("net");
    // a failed upload keeps the events for the next flush
    assertEquals(2, lines(server.takeRequest(10, TimeUnit.SECONDS)).length);
    // Sends the same two net events again, because the 503 left them queued.
    reporter.flushCategory("net");

    RecordedRequest req = server.takeRequest(10, TimeUnit.SECONDS);
    assertEquals("POST /hawk HTTP/1.1", req.getRequestLine());
    JSONObject[] net = lines(req);
    assertEquals(2, net.length);
    assertEquals("net", net[0].getString("category"));
    assertEquals(1, net[0].getInt("event"));
    assertEquals(3, net[0].getInt("level"));
    assertEquals("NA", net[0].getString("content"));
    assertEquals(0, net[0].getLong("interval"));
    assertEquals(app.getPackageName(), net[0].getString("package"));
    assertEquals("NA", net[1].getString("extra"));
    // the interval is the time since the category's previous event
    assertEquals(net[1].getLong("timestamp") - net[0].getLong("timestamp"), net[1].getLong("interval"));
    assertTrue(net[1].getLong("interval") >= 5);

    // flush sends every remaining category; only the ui event is left after net was sent.
    reporter.flush();
    JSONObject[] rest = lines(server.takeRequest(10, TimeUnit.SECONDS));
    assertEquals(1, rest.length);
    assertEquals("ui", rest[0].getString("category"));
    assertEquals("NA", rest[0].getString("extra"));

    // nothing left: a further flush sends nothing
    reporter.flush();
    // No request within 300 ms shows the empty flush made no upload.
    assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));
    assertEquals(1, upload.availablePermits());
    server.shutdown();
  }
}
