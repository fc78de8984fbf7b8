/*
 * Reads battery and power-save state through the platform battery and power services and passes it
 * on to the native layer and to the shared BatteryStats singleton. Both managers are looked up
 * lazily from the first context passed in, then cached in static fields for all later calls.
 * reportBatteryInfo sends one eight-value sample tagged 2 to TApmNativeHelper.postBatteryInfo,
 * while StatusReceiver sends its broadcast sample tagged 1 through the same call. The battery
 * methods absorb their errors, so callers get 0 or nothing instead of an exception.
 */
package com.valneria.apm.device;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.valneria.apm.apm.BatteryStats;
import com.valneria.apm.jni.TApmNativeHelper;
import com.valneria.apm.utils.Logger;

public class BatteryHelper {

    /**
     * Cached on first use by either battery method; after that, the context passed to a call is no
     * longer used for the lookup.
     */
    private static BatteryManager batteryManager = null;
    private static PowerManager powerManager = null;

    /**
     * Returns the battery level property, or 0 below API 21 and whenever the lookup or read
     * throws, so a 0 cannot be told apart from a failure.
     */
    public static int getCapacity(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (batteryManager == null) {
                    batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
                }

                return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
            else {
                return 0;
            }

        }
        catch (Exception e) {
            return 0;
        }
    }

    /**
     * Does nothing below API 21 or when the context is null.
     */
    public static void reportBatteryInfo(Context context, boolean report) {
        if(context == null)
            return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (batteryManager == null) {
                    batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
                }

                int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                int currentAverage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                int currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                // The charge counter is read only when report is true; otherwise 0 is sent, so
                // report=false gives a sample whose sixth value is 0.
                int chargeCounter = 0;
                if (report) {
                    chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                }

                BatteryStats.getInstance().setCurrentNow(currentNow);
                // Status stays 0 before API 26, where the property is not queried and the charge
                // state in BatteryStats is left untouched.
                int status = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
                    BatteryStats.getInstance().setChargeState(status);
                }
                // The two trailing zeros fill the slots that the broadcast path uses for voltage
                // and temperature.
                TApmNativeHelper.postBatteryInfo(2, status, capacity, currentAverage, currentNow, chargeCounter, 0, 0);

                Logger.debug(String.format("battery info : %d %d %d %d %d",
                    status, capacity, currentAverage, currentNow, chargeCounter));

            }
        }
        catch(Exception e) {
            Logger.error( "PerfDataBattery Exception ocurred");
        }
    }

    public static boolean isPowerSaveMode(Context context, String brand) {
        // The default true never reaches the return, because every path that returns assigns a new
        // value first.
        boolean isPowerSaverOn = true;
        try {
            // The manager is fetched and cached inside the condition itself; if the lookup yields
            // null, the else branch reports false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (powerManager != null || (powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE)) != null)) {
                isPowerSaverOn = powerManager.isPowerSaveMode();
                // Brand-specific settings are consulted only when the platform reports power save
                // as off.
                if (isPowerSaverOn) {
                    // already in system power save mode
                }
                else if (brand.equalsIgnoreCase("Huawei") || brand.equalsIgnoreCase("Honor")) {
                    // A missing setting throws SettingNotFoundException, which the catch turns
                    // into false; a stored value of 4 gives true and any other value gives false.
                    isPowerSaverOn = (Settings.System.getInt(context.getContentResolver(), "SmartModeStatus") == 4);
                }
                else if(brand.equalsIgnoreCase("Xiaomi")){
                    isPowerSaverOn = (Settings.System.getInt(context.getContentResolver(), "POWER_SAVE_MODE_OPEN") == 1);
                }
            } else {
                isPowerSaverOn = false;
            }
        } catch (Settings.SettingNotFoundException e) {
            isPowerSaverOn = false;
            Logger.debug(e.getMessage());
        }
        Logger.debug("Battery Mode : " + isPowerSaverOn);
        return isPowerSaverOn;
    }
}
