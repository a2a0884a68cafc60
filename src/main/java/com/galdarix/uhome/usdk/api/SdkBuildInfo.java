/*
 * Compile-time build constants: version name and number, API version, flavor, platform, device
 * kind, build time and a debug switch. As static final values, they are inlined into the code that
 * reads them.
 */
package com.galdarix.uhome.usdk.api;

public final class SdkBuildInfo {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.galdarix.uhome.usdk.api";
  public static final String BUILD_FLAVOR = "buildPhone";
  public static final String EMPTY_SUFFIX = "";
  public static final int BUILD_NUMBER = 540;
  public static final String VERSION_NAME = "5.4.0";
  public static final String BUILD_TIME = "20191123201239";
  public static final int PLATFORM_ID = 1;
  public static final String DEVICE_KIND = "Phone";
  public static final String API_VERSION = "5.6.0";
}
