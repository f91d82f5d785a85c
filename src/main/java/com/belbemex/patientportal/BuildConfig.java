package com.belbemex.patientportal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.patientportal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "selfservicetool";
  public static final int VERSION_CODE = 4205;
  public static final String VERSION_NAME = "5.23.0927.345";
}
