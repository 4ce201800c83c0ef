/*
 * Fixed build constants: application id, a release build type with debugging off, and the version
 * code and name.
 */
package storage;

public final class BuildInfo {
  public static final String APPLICATION_ID = "com.zentelin.keyboard.iphonekeyboard";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "5.0";
}
