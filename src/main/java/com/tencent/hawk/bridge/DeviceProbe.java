package com.tencent.hawk.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Reads raw device facts for DeviceInfo. Every probe answers a default (0, null, an empty range)
 * instead of throwing.
 */
public final class DeviceProbe {

  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight() {
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  public static int getCoreCount() {
    return Runtime.getRuntime().availableProcessors();
  }

  /**
   * Lowest and highest frequency in GHz over the first {@code maxCores} cores (at most the
   * device's), read from cpufreq's cpuinfo_min_freq / cpuinfo_max_freq in kHz; (0, 0) when none
   * can be read.
   */
  public static Pair<Float, Float> getCpuFreqRange(int maxCores) {
    long min = Long.MAX_VALUE, max = 0;
    int cores = Math.min(maxCores, getCoreCount());
    for (int i = 0; i < cores; i++) {
      String dir = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/";
      long low = readLong(dir + "cpuinfo_min_freq"), high = readLong(dir + "cpuinfo_max_freq");
      if (low > 0) min = Math.min(min, low);
      if (high > 0) max = Math.max(max, high);
    }
    if (min == Long.MAX_VALUE) min = 0;
    return new Pair<>(min / 1000000f, max / 1000000f);
  }

  /** Version name and code of the calling app; (null, 0) when they cannot be read. */
  @SuppressWarnings("deprecation")
  public static Pair<String, Integer> getVersionInfo(Context context) {
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return new Pair<>(info.versionName, info.versionCode);
    } catch (Exception e) {
      return new Pair<>(null, 0);
    }
  }

  /** A stable id derived from the build's identity (the same on every run of one device). */
  public static String getDeviceId() {
    String seed = Build.BRAND + "/" + Build.MODEL + "/" + Build.DEVICE + "/" + Build.FINGERPRINT;
    return UUID.nameUUIDFromBytes(seed.getBytes()).toString();
  }

  /** Size in bytes of the data partition. */
  public static long getTotalStorage(Context context) {
    try {
      return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Hardware address as "aa:bb:cc:dd:ee:ff", preferring wlan0, else the first other interface with
   * a 6-byte address; null when there is none.
   */
  public static String readMacAddress() {
    try {
      byte[] found = null;
      for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        byte[] mac = nif.getHardwareAddress();
        if (mac == null || mac.length != 6) continue;
        if ("wlan0".equals(nif.getName())) {
          found = mac;
          break;
        }
        if (found == null) found = mac;
      }
      if (found == null) return null;
      StringBuilder sb = new StringBuilder();
      for (byte b : found) {
        if (sb.length() > 0) sb.append(':');
        sb.append(String.format("%02x", b & 0xFF));
      }
      return sb.toString();
    } catch (Exception e) {
      return null;
    }
  }

  private static long readLong(String path) {
    try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
      String line = reader.readLine();
      return line == null ? 0 : Long.parseLong(line.trim());
    } catch (Exception e) {
      return 0;
    }
  }
}
