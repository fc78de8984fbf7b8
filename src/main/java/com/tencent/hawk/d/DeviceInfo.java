/*
 * Captures device brand, model and API level once, at class initialization, for shared use.
 */
package com.tencent.hawk.d;

import android.os.Build;

public final class DeviceInfo {
    public static final String brand = Build.BRAND;

    public static final String model = Build.MODEL;

    public static final int sdkVersion = Build.VERSION.SDK_INT;
}
