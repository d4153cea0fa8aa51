package com.velmetec.mobileapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hkt.iris.mvs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 70300;
  public static final String VERSION_NAME = "7.3.0";
  public static final boolean DEMO_ACCOUNT_ENABLED = false;
}
