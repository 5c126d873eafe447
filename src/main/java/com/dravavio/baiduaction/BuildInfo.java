package com.dravavio.baiduaction;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildInfo {
  /**
   * Build flags for the release variant; other variants should regenerate this.
   */
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravavio.baiduaction";
  public static final String BUILD_TYPE = "release";

}
