package com.dravavio.qiwusession;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  private BuildConfig() {}
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.dravavio.qiwusession";
  public static final String BUILD_TYPE = "release";
}
