package com.dravavio.actionmanager;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String PACKAGE_NAME = "com.dravavio.actionmanager";
  public static final String BUILD_TYPE = "release";
}
