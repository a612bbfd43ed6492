package com.elderix.sdk.config2;

/**
 * Build-time switches of the SDK: logging, debug and storage modes. All are off in a release build.
 */
public class SdkConfig {
	public static boolean verbose = false;
	public static boolean DEBUG = false;
	public static boolean DEBUG_MODE = false;
	public static boolean debug = false;
	public static boolean debugEnabled = false;
	public static boolean debugLogging = false;
	public static boolean enabled = true;
	public static boolean GEO_CHECK = false;
	public static boolean geoCheckOverride = false;
	public static boolean USE_DATA_DIR = true;
	public static boolean legacyMode = false;
	public static boolean inApp = true;
}
