/*
 * Collects device and app details in initialize and caches them in static fields that the getters
 * return. Until initialize runs with a non-null context, the getters give the field defaults: 0,
 * null, or an empty external path. Values come from DeviceProbe, com.tencent.hawk.d.DeviceInfo and
 * the Context, and initialize also passes the context to ReportEvent.initialize.
 */
package com.tencent.hawk.bridge;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/*
 * This class only provide auxiliary device-related information.
 */

public final class DeviceInfo {
  private static int screenHeight, screenWidth, cpuMinFreq, cpuMaxFreq, sdkVersion, versionCode;
  private static long totalStorage, lastUpdateTime, macAddress;
  private static String packageName, versionName, brand, model, deviceId;

  // Path of the external files directory.
  // if the directory is not available, use empty string.
  private static String externalFilesPath = "";

  /**
   * A null context returns at once and leaves every field as it was.
   */
  public static void initialize(Context context) {
    if (context == null)
      return;

    // The screen width is read first because the CPU frequency lookup below takes it as its
    // argument.
    screenWidth = DeviceProbe.getScreenWidth();
    screenHeight = DeviceProbe.getScreenHeight();
    // Each bound is multiplied by 1000 and truncated to int, so 1.5 becomes 1500.
    cpuMinFreq = (int) (DeviceProbe.getCpuFreqRange(screenWidth).getFirst() * 1000);
    cpuMaxFreq = (int) (DeviceProbe.getCpuFreqRange(screenWidth).getSecond() * 1000);
    sdkVersion = com.tencent.hawk.d.DeviceInfo.sdkVersion;
    // Falls back to "ERROR" when the context has no ApplicationInfo. The later "N/A" default
    // covers only a null package name.
    packageName =
        (context.getApplicationInfo() == null ? "ERROR" : context.getApplicationInfo().packageName);

    Pair<String, Integer> versionInfo = DeviceProbe.getVersionInfo(context);
    versionName = versionInfo.getFirst();
    versionCode = versionInfo.getSecond();

    brand = com.tencent.hawk.d.DeviceInfo.brand;
    model = com.tencent.hawk.d.DeviceInfo.model;
    deviceId = DeviceProbe.getDeviceId();

    ReportEvent.initialize(context);

    // Each call to initialize resets lastUpdateTime to -1.
    lastUpdateTime = -1;
    totalStorage = DeviceProbe.getTotalStorage(context);

    String macAddr = DeviceProbe.readMacAddress();
    LogUtil.logDebug(macAddr);
    if (null != macAddr) {
      // The address is upper-cased and split on colons. The six hex fields are packed
      // most-significant first into the low 48 bits, so "00:1A:2B:3C:4D:5E" becomes
      // 0x001A2B3C4D5E. A field that is not valid hex makes parseInt throw NumberFormatException
      // out of initialize.
      String[] fields = macAddr.toUpperCase(Locale.getDefault()).split(":");
      // Any field count other than six stores 2 instead of a packed address.
      if (null == fields || 6 != fields.length)
        macAddress = 2;
      else
        macAddress =
            ((Integer.parseInt(fields[0], 16) & 0xFFL) << 40)
                | ((Integer.parseInt(fields[1], 16) & 0xFFL) << 32)
                | ((Integer.parseInt(fields[2], 16) & 0xFFL) << 24)
                | ((Integer.parseInt(fields[3], 16) & 0xFFL) << 16)
                | ((Integer.parseInt(fields[4], 16) & 0xFFL) << 8)
                | ((Integer.parseInt(fields[5], 16) & 0xFFL));
    } else {
      // When no MAC string can be read, macAddress is 0.
      macAddress = 0;
    }

    // Default value of each info string that could not be read.
    if (packageName == null)
      packageName = "N/A";
    if (versionName == null)
      versionName = "N/A";
    if (brand == null)
      brand = "N/A";
    if (model == null)
      model = "N/A";
    if (deviceId == null)
      deviceId = "N/A";

    // Emulator check; no action is taken on the result
    if (brand.equals("generic") || brand.contains("iToolsAVM")) {
    }

    // getExternalFilesDir returns null when shared storage is unavailable. In that case the path
    // keeps its previous value, and an exception resets it to "".
    try {
      File external = context.getExternalFilesDir("");
      if (external != null) {
        externalFilesPath = external.getPath();
      }
    } catch (Exception e) {
      externalFilesPath = "";
    }
  }

  public static int getScreenHeight() {
    return screenHeight;
  }

  public static int getScreenWidth() {
    return screenWidth;
  }

  public static int getCpuMinFreq() {
    return cpuMinFreq;
  }

  public static int getCpuMaxFreq() {
    return cpuMaxFreq;
  }

  public static int getVersionCode() {
    return versionCode;
  }

  public static String getVersionName() {
    return versionName;
  }

  public static int getSdkVersion() {
    return sdkVersion;
  }

  public static String getPackageName() {
    return packageName;
  }

  public static String getBrand() {
    return brand;
  }

  public static String getModel() {
    return model;
  }

  public static String getDeviceId() {
    return deviceId;
  }

  public static long getTotalStorage() {
    return totalStorage;
  }

  public static long getMacAddress() {
    return macAddress;
  }

  public static long getLastUpdateTime() {
    return lastUpdateTime;
  }

  public static String getExternalFilesPath() {
    return externalFilesPath;
  }
}
