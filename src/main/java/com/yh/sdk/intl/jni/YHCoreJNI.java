/*
 * Loads the native yhcore library once, when the class initializes, and exposes six static native
 * methods, each returning a String from it.
 */
package com.yh.sdk.intl.jni;

public class YHCoreJNI {

    static {
        System.loadLibrary("yhcore");
    }

    public static native String getAppId();

    public static native String getAppKey();

    public static native String getAliKeyId();

    public static native String getAliKey();

    public static native String getAwsKeyId();

    public static native String getAwsKey();
}
