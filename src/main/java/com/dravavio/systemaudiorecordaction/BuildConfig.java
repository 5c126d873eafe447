package com.dravavio.systemaudiorecordaction;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravavio.systemaudiorecordaction";
  public static final String BUILD_TYPE = "release";
}
