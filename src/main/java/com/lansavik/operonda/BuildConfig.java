package com.lansavik.operonda;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lansavik.operonda";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 10410;
  public static final String VERSION_NAME = "1.0.410";
  public static final String FIREBASE_EMULATOR_HOST = "127.0.0.1";
  public static final boolean USE_FIREBASE_EMULATORS = false;
}
