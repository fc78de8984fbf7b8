/*
 * Handles the broadcasts registered by StatusMonitor. Battery changes are copied into BatteryStats
 * and posted to the native layer, and connectivity changes are turned into a network state pair
 * through NetworkHelper and posted as well. The monitor's enabled flag gates every broadcast, and
 * MonitorSwitch also gates battery broadcasts. Exceptions thrown while handling are caught and
 * logged.
 */
package com.valneria.apm.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.valneria.apm.apm.BatteryStats;
import com.valneria.apm.apm.MonitorSwitch;
import com.valneria.apm.apm.NetworkHelper;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.Logger;
import com.tencent.hawk.bridge.Pair;

class StatusReceiver extends BroadcastReceiver
{
    /**
     * Only its enabled flag is read here.
     */
    final StatusMonitor monitor;

    StatusReceiver(StatusMonitor monitor)
    {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String msg = "";

            String action = intent.getAction();
            if (monitor.enabled) {
                // With MonitorSwitch off, a battery broadcast falls through to the final else and
                // is dropped without a log line.
                if (action.equals(Intent.ACTION_BATTERY_CHANGED) && MonitorSwitch.getInstance().isEnabled()) {
                    // Extras missing from the intent default to 0.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0); // 充电状态
                    int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0); // 电池健康状态
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); // 电池当前电量
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0); // 电池总共电量
                    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);// 连接方式
                    int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0); // 当前电池电压
                    int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0); // 当前电池温度

                    // The plug source is stored as the charge state here, while BatteryHelper
                    // stores the status property in the same field on API 26 and up, so the value
                    // held depends on which one ran last.
                    BatteryStats.getInstance().setChargeState(plugged);
                    BatteryStats.getInstance().setVoltage(voltage);
                    BatteryStats.getInstance().setTemperature(temperature);
                    // Tagged 1, with status, health, level, scale, plugged, voltage and
                    // temperature in that order.
                    TApmNativeHelper.postBatteryInfo(1, status, health, level, scale, plugged, voltage, temperature);

                    msg = String.format("Receivce Battery msg: %d %d %d %d %d %d %d",
                            status, health, level, scale, plugged, voltage, temperature);
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (context == null) {
                        msg = "Context is null, network type changed";
                        Logger.error(msg);
                        return;
                    }
                    Pair<Integer, Boolean> networkInfo = NetworkHelper.getNetworkState(context);
                    TApmNativeHelper.postNetworkState(networkInfo.getFirst(), networkInfo.getSecond());
                    // Returns before the debug log, so network changes are never logged here.
                    return;
                }

                else {
                    return;
                }
            } else {
                // While the monitor is paused, the intent is only logged and not processed.
                msg = "receive intent, but background";
            }
            Logger.debug(msg);
        } catch (Exception e) {
            Logger.error("Broadcast error: " + e.getMessage());
        }
    }
}
