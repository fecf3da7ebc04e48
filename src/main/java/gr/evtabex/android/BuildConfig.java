package gr.evtabex.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "gr.evtabex.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gms";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.6.5";
  // Fields from product flavor: gms
  public static final String SERVICE_USED = "g";
}
