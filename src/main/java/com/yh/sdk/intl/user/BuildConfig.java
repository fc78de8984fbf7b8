package com.yh.sdk.intl.user;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.yh.sdk.intl.user";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String ACCOUNT_SDK_VERSION = "2.3.3";
}
