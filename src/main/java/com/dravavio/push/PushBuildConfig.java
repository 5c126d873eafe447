package com.dravavio.push;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class PushBuildConfig {
  /**
   * Boolean.parseBoolean(null) is false, so DEBUG is always false.
   */
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dravavio.push";
  public static final String BUILD_TYPE = "release";
}
