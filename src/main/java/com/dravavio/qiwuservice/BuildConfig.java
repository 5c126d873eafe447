package com.dravavio.qiwuservice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dravavio.qiwuservice";
  public static final String BUILD_TYPE = "release";
}
