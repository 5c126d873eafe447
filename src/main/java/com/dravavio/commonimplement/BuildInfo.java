package com.dravavio.commonimplement;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildInfo {
  public static final String PACKAGE_NAME = "com.dravavio.commonimplement";
  /**
   * Build constants; DEBUG is passed to the crash report initialisation as its debug flag.
   */
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
