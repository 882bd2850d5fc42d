package com.renvavia.affairsgp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.renvavia.affairsgp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "judiangp";
    public static final int VERSION_CODE = 17273437;
    public static final String VERSION_NAME = "2.6001.9261738";
}
