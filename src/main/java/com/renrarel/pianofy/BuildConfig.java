package com.renrarel.pianofy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renrarel.pianofy";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.1";
  public static final int VERSION_CODE = 7;
}
