package com.yh.sdk.analytics;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.yh.sdk.analytics";
  public static final String BUILD_TYPE = "release";
  public static final String ANALYTICS_SDK_VERSION = "2.3.13";
}
