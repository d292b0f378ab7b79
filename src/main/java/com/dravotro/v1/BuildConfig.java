package com.dravotro.v1;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.dravotro.v1";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "bsm";
    public static final int VERSION_CODE = 309;
    public static final String VERSION_NAME = "3.9";
}
