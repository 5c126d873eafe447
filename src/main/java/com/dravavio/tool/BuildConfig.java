package com.dravavio.tool;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravavio.tool";
  public static final String BUILD_TYPE = "release";
}
