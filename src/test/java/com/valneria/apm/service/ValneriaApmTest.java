/*
 * Robolectric tests for three monitoring pieces. The first is a process-alive monitor that starts
 * and binds a daemon service and a resident service, depending on the value given to its
 * APMCCStrategy. The second is a status monitor that turns battery and connectivity broadcasts
 * into calls on the TApmNativeHelper bridge. The third is a battery helper that reads
 * BatteryManager properties and power-save state. Each test drives the paused main looper by hand
 * through idle(), so broadcasts and service connections arrive only when a test asks. Bridge calls
 * are checked through the string records it keeps, which clear() empties before each block.
 */
package com.valneria.apm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.valneria.apm.cloudcontrol.APMCCStrategy;
import com.valneria.apm.device.BatteryHelper;
import com.valneria.apm.device.StatusMonitor;
import com.valneria.apm.jni.TApmNativeHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBatteryManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValneriaApmTest {

  /**
   * Runs every task queued on the main looper; broadcasts, bind callbacks and posted work in these
   * tests reach their receivers only after this call.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aliveMonitorBindsServicesAndBinderAnswers() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ProcessAliveMonitor monitor = new ProcessAliveMonitor();
    // With a strategy value other than PROCESS_ALIVE_MONITOR the monitor starts and binds nothing,
    // which the next assertion checks.
    monitor.startProcessAliveMonitor(app, new APMCCStrategy("OTHER"));
    idle();
    assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

    DaemonService daemon = Robolectric.buildService(DaemonService.class).create().get();
    // The daemon's random field is replaced through reflection with a seeded generator, so a
    // second Random(42) can predict the binder reply below.
    Field random = DaemonService.class.getDeclaredField("random");
    random.setAccessible(true);
    random.set(daemon, new Random(42));
    ResidentService resident = Robolectric.buildService(ResidentService.class).create().get();
    Intent daemonIntent = new Intent(app, DaemonService.class);
    Intent residentIntent = new Intent(app, ResidentService.class);
    // Robolectric delivers onServiceConnected only when a binder is registered for the exact
    // intent; without these two registrations the connection log checks below would fail.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(daemonIntent,
        new ComponentName(app, DaemonService.class), daemon.onBind(daemonIntent));
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(residentIntent,
        new ComponentName(app, ResidentService.class), resident.onBind(residentIntent));

    monitor.startProcessAliveMonitor(app, new APMCCStrategy("PROCESS_ALIVE_MONITOR"));
    idle();
    // getNextStartedService pops from a queue, so these two assertions also require the daemon to
    // have been started before the resident service.
    assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertEquals(ResidentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    List<String> logs = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TApm")) {
      logs.add(item.msg);
    }
    // Each connection is logged under the TApm tag with the ComponentName in its toString form.
    assertTrue(logs.contains("alive service connected: " + new ComponentName(app, DaemonService.class)));
    assertTrue(logs.contains("alive service connected: " + new ComponentName(app, ResidentService.class)));

    // the daemon's binder answers transaction 2 with the service's next random int
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    data.writeInterfaceToken("com.valneria.apm.service.IMonitorService");
    daemon.onBind(daemonIntent).transact(2, data, reply, 0);
    // Consumes the status header in front of the reply value, so the following readInt returns the
    // random int.
    reply.readException();
    assertEquals(new Random(42).nextInt(), reply.readInt());

    // a second bind starts no second ResidentThread
    resident.onBind(residentIntent);
    // Joins any thread named apm-resident for up to five seconds so its log line exists before
    // counting; a second such thread would also be joined and counted.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if ("apm-resident".equals(t.getName())) {
        t.join(5000);
      }
    }
    int threads = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TApm")) {
      threads += item.msg.startsWith("ResidentThread ->") ? 1 : 0;
    }
    // Exactly one ResidentThread line across both binds shows the second onBind did not start
    // another thread.
    assertEquals(1, threads);
  }

  /**
   * Builds a charging battery broadcast; its status, health, level, scale, plugged, voltage and
   * temperature values reappear in that order in the expected postBatteryInfo record.
   */
  private static Intent battery() {
    return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, 2)
        .putExtra(BatteryManager.EXTRA_HEALTH, 2).putExtra(BatteryManager.EXTRA_LEVEL, 45)
        .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 1)
        .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300);
  }

  @Test
  @SuppressWarnings("deprecation")
  public void statusBroadcastsReachNativeBridge() {
    Application app = RuntimeEnvironment.getApplication();
    TApmNativeHelper.clear();
    StatusMonitor monitor = new StatusMonitor();
    monitor.register(app);
    app.sendBroadcast(battery());
    idle();
    // The active network is set only after the battery broadcast was handled, so the connectivity
    // broadcast that follows reports a connected Wi-Fi network.
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idle();
    assertEquals(Arrays.asList("postBatteryInfo 1 2 2 45 100 1 4000 300", "postNetworkState 1 true"),
        TApmNativeHelper.records());

    // no network: -1; paused: all dropped
    TApmNativeHelper.clear();
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    idle();
    // The battery broadcast sent while paused leaves no record, so only the network record is
    // present at the next assertion.
    monitor.pause();
    app.sendBroadcast(battery());
    idle();
    assertEquals(Collections.singletonList("postNetworkState -1 false"), TApmNativeHelper.records());
    // After resume one battery record is added; after onDestroy the receiver is gone, so the last
    // broadcast adds nothing and the count stays at two: the network record plus that battery
    // record.
    monitor.resume();
    app.sendBroadcast(battery());
    idle();
    monitor.onDestroy();
    app.sendBroadcast(battery());
    idle();
    assertEquals(2, TApmNativeHelper.records().size());
  }

  @Test
  public void batteryHelperReadsCapacityReportsAndPowerSave() {
    Application app = RuntimeEnvironment.getApplication();
    // These properties reappear in the postBatteryInfo records below: capacity 77, average current
    // -400, instant current -450 and charge counter 3000.
    ShadowBatteryManager bm = shadowOf(app.getSystemService(BatteryManager.class));
    bm.setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
    bm.setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -450);
    bm.setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, -400);
    bm.setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 3000);
    bm.setIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS, 2);
    assertEquals(77, BatteryHelper.getCapacity(app));

    TApmNativeHelper.clear();
    // The boolean decides whether the charge counter is included: with true the record carries
    // 3000, with false it carries 0 in that place.
    BatteryHelper.reportBatteryInfo(app, true);
    BatteryHelper.reportBatteryInfo(app, false);
    List<String> posts = TApmNativeHelper.records();
    assertEquals(Arrays.asList("postBatteryInfo 2 2 77 -400 -450 3000 0 0",
        "postBatteryInfo 2 2 77 -400 -450 0 0 0"), posts);

    // Power-save state is read from PowerManager for some device strings and from the
    // POWER_SAVE_MODE_OPEN system setting for another; with PowerManager off, the setting makes
    // the third call true, while the fourth call, using the first call's device string, stays
    // false.
    shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
    assertTrue(BatteryHelper.isPowerSaveMode(app, "Pixel"));
    shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(false);
    assertFalse(BatteryHelper.isPowerSaveMode(app, "Huawei"));
    Settings.System.putInt(app.getContentResolver(), "POWER_SAVE_MODE_OPEN", 1);
    assertTrue(BatteryHelper.isPowerSaveMode(app, "Xiaomi"));
    assertFalse(BatteryHelper.isPowerSaveMode(app, "Pixel"));
  }
}
