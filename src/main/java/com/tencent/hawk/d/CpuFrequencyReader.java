/*
 * Reads each core's current scaling frequency from sysfs and converts kHz to MHz. The results go
 * into one static array that is reused and overwritten on every call, so callers share and see
 * each other's latest values.
 */
package com.tencent.hawk.d;

import com.tencent.hawk.bridge.DeviceProbe;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public final class CpuFrequencyReader {
    /**
     * Read once at class load. A count above 16 or of zero makes getCoreFrequencies return before
     * allocating, so it returns null.
     */
    private static int coreCount = 0;
    private static int[] coreFrequencies = null;

    static {
        coreCount = DeviceProbe.getCoreCount();
    }

    // Returns the current frequency of each core in MHz; 15 means not read,
    // 14 means the file could not be read and 13 means it held no number
    public static int[] getCoreFrequencies() {
        int count = coreCount;
        if (count > 16 || count == 0) {
            return coreFrequencies;
        }
        if (coreFrequencies == null) {
            coreFrequencies = new int[count];
        }
        // The reset keeps a core with an empty or blank file at the marker value instead of the
        // previous call's reading.
        Arrays.fill(coreFrequencies, 15);
        for (int i = 0; i < coreCount; i++) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_cur_freq"));
                String line = reader.readLine();
                if (line != null) {
                    String trimmed = line.trim();
                    if (!"".equals(trimmed.trim())) {
                        // A file holding 1804800 kHz yields 1804 MHz through integer division.
                        coreFrequencies[i] = Integer.parseInt(trimmed.trim()) / 1000;
                    }
                }
            } catch (IOException e) {
                coreFrequencies[i] = 14;
            } catch (NumberFormatException e) {
                coreFrequencies[i] = 13;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return coreFrequencies;
    }
}
