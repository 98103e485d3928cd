package com.renbenix.obtenix.cellphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.yyzzt.phone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cellphone_yyzzt";
  public static final int VERSION_CODE = 12804240;
  public static final String VERSION_NAME = "1.2.80424a";
}
