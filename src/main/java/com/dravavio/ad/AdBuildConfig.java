/*
 * Fixed build constants for a release build, with debug turned off.
 */
package com.dravavio.ad;

public final class AdBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravavio.ad";
  public static final String BUILD_TYPE = "release";
}
