package com.taltelio.medicalassistant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taltelio.medicalassistant";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2603.001";
  public static final int VERSION_CODE = 1778730558;
  public static final int UPDATE_CHECK_VERSION_CODE = 1;
}
