package hk.jalvoria.pos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hk.jalvoria.pos";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.5.15";
  public static final int VERSION_CODE = 1056580;
}
