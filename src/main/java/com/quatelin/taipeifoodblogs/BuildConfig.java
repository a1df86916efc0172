package com.quatelin.taipeifoodblogs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quatelin.taipeifoodblogs";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.0.3";
  public static final int VERSION_CODE = 203650646;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = false;
}
