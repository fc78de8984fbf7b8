/*
 * Fixed string keys named after device identifiers, each equal to its lowercase field name.
 */
package com.yh.sdk.common.constant;

public class CacheName {
    public static final String ANDROID_ID = "android_id";
    public static final String GOOGLE_ID = "google_id";
    public static final String OAID = "oaid";
    public static final String IMEI = "imei";
    public static final String DEVICE_ID = "device_id";
}
