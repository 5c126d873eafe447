package com.dravavio.abstractaction;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.dravavio.abstractaction";
    public static final String BUILD_TYPE = "release";
}
