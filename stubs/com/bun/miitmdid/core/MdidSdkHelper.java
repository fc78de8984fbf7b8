/* Stand-in for the MSA OAID SDK (com.bun.*): no MSA service on this device. */
package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Every init answers 1008612, "device not supported": the device has no MSA identifier service.
 */
public class MdidSdkHelper {
    private static final int DEVICE_NOT_SUPPORTED = 1008612;

    public static boolean InitCert(Context context, String pem) {
        return pem != null && !pem.isEmpty();
    }

    public static void setGlobalTimeout(long timeoutMillis) {
    }

    public static int InitSdk(Context context, boolean logOn, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }

    public static int InitSdk(Context context, boolean logOn, com.bun.supplier.IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }
}
