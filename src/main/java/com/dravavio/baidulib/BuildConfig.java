package com.dravavio.baidulib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravavio.baidulib";
  public static final String BUILD_TYPE = "release";
}
