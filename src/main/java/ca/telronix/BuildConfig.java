package ca.telronix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "ca.telronix.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freeFLAV";
  public static final int VERSION_CODE = 2022032401;
  public static final String VERSION_NAME = "2.251-f";
}
