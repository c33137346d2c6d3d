package com.aldelia.plugin.admob;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.aldelia.plugin.admob";
  public static final String BUILD_TYPE = "release";
}
