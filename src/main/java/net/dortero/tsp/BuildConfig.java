package net.dortero.tsp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "net.dortero.tsp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "config";
  public static final int VERSION_CODE = 191;
  public static final String VERSION_NAME = "1.9.1";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
}
