/*
 * Converts between level names and android.util.Log level ints in both directions, and turns a
 * nullable preset number into one of the LogPreset constants. Each method is a static switch, so
 * unrecognised input falls back to a default instead of failing.
 */
package com.yh.sdk.common.log;

import android.util.Log;

public class LogTransformUtils {

    /**
     * Matching is exact and case-sensitive, so "DEBUG" maps to INFO; a null value throws
     * NullPointerException from the string switch.
     */
    static public int logLevel(String value) {
        int logLevel;
        switch (value) {
            case "verbose":
                logLevel = Log.VERBOSE;
                break;
            case "debug":
                logLevel = Log.DEBUG;
                break;
            case "info":
                logLevel = Log.INFO;
                break;
            case "warn":
                logLevel = Log.WARN;
                break;
            case "error":
                logLevel = Log.ERROR;
                break;
            default:
                logLevel = Log.INFO;
        }
        return logLevel;
    }

    static public String logLevel(int value) {
        String logLevel;
        switch (value) {
            case Log.VERBOSE:
                logLevel = "verbose";
                break;
            case Log.DEBUG:
                logLevel = "debug";
                break;
            case Log.INFO:
                logLevel = "info";
                break;
            case Log.WARN:
                logLevel = "warn";
                break;
            case Log.ERROR:
                logLevel = "error";
                break;

            default:
                // Any int outside VERBOSE to ERROR, e.g. Log.ASSERT, becomes "unknown", and
                // passing that string back to the other overload yields INFO.
                logLevel = "unknown";
        }
        return logLevel;
    }

    /**
     * Null and out-of-range numbers, e.g. 5, both resolve to PRESET_NORMAL.
     */
    static public int logPresetType(Integer value) {
        int preset;

        if (value == null) {
            return LogPreset.PRESET_NORMAL;
        }
        switch (value) {
            case LogPreset.PRESET_NORMAL:
                preset = LogPreset.PRESET_NORMAL;
                break;
            case LogPreset.PRESET_TINY:
                preset = LogPreset.PRESET_TINY;
                break;
            case LogPreset.PRESET_FULL:
                preset = LogPreset.PRESET_FULL;
                break;

            default:
                preset = LogPreset.PRESET_NORMAL;
        }
        return preset;
    }
}
