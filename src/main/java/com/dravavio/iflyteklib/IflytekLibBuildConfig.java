package com.dravavio.iflyteklib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class IflytekLibBuildConfig {
  /**
   * Boolean.parseBoolean(null) is false, so DEBUG is always false.
   */
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dravavio.iflyteklib";
  public static final String BUILD_TYPE = "release";
}
