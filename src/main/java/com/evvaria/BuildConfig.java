package com.evvaria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.evvaria.joins";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "withlogin";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "2.0.1";
  public static final boolean WITH_LOGIN = true;
}
