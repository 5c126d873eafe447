/*
 * Build constants for this module; DEBUG is false because Boolean.parseBoolean returns false for
 * null.
 */
package com.dravavio.mediaplayeraction;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class MediaPlayerBuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.dravavio.mediaplayeraction";
  public static final String BUILD_TYPE = "release";
}
