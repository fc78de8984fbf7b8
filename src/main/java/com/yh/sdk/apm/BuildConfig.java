package com.yh.sdk.apm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.yh.sdk.apm";
  public static final String BUILD_TYPE = "release";
  public static final String APM_SDK_VERSION = "2.3.2";
}
