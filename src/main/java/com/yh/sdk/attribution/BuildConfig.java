package com.yh.sdk.attribution;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.yh.sdk.attribution";
    public static final String BUILD_TYPE = "release";
    public static final String ATTRIBUTION_SDK_VERSION = "2.3.3";
}
