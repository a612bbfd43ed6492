package com.elderix.sdk.config2;

/**
 * Constants fixed when the SDK is built.
 */
public class BuildConfig {
	public enum BuildType {
		GLOBAL_DEVELOP, GLOBAL_PRODUCTION, CN_DEVELOP, CN_PRODUCTION
	}

	public static final BuildType BUILD_TYPE = BuildType.CN_PRODUCTION;
	public static final int SDK_VERSION = 1;
	public static final int PLATFORM_ID = 1;
	/** Appended to a files directory; starts with a slash. */
	public static final String SDK_DIR = "/elderix";
}
