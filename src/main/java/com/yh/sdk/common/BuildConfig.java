package com.yh.sdk.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.yh.sdk.common";
  public static final String BUILD_TYPE = "release";
    public static final String COMMON_SDK_VERSION = "2.3.13";
}
