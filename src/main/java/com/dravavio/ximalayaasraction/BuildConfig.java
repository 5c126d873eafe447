package com.dravavio.ximalayaasraction;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravavio.ximalayaasraction";
  public static final String BUILD_TYPE = "release";
}
