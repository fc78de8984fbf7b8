/*
 * Holds one string constant, "YHSDK-INTL", exposed as TAG.
 */
package com.yh.sdk.intl.constant;

public class YHConstants {
    public static final String TAG = "YHSDK-INTL";
}
