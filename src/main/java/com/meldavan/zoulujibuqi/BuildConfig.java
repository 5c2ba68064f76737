package com.meldavan.zoulujibuqi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.meldavan.zoulujibuqi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mkuc";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.0.1";
}
