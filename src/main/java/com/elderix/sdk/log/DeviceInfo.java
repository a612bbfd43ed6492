package com.elderix.sdk.log;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen and class of the device, read once by init; -1 until then.
 */
public class DeviceInfo {
	private static int deviceType = -1;
	private static int screenWidth = -1;
	private static int screenHeight = -1;
	private static int dpi = -1;
	private static int level = -1;

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		dpi = metrics.densityDpi;
		Configuration config = context.getResources().getConfiguration();
		deviceType = (config.smallestScreenWidthDp >= 600) ? 2 : 1;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClass = (am != null) ? am.getMemoryClass() : 0;
		// 1: low (under 64 MB heap), 2: middle, 3: high (256 MB or more)
		level = memoryClass < 64 ? 1 : (memoryClass < 256 ? 2 : 3);
	}

	/** 1 phone, 2 tablet. */
	public static int getDeviceType() { return deviceType; }
	public static boolean isTablet() { return deviceType == 2; }
	public static int getScreenWidth() { return screenWidth; }
	public static int getScreenHeight() { return screenHeight; }
	public static int getDpi() { return dpi; }
	public static int getLevel() { return level; }
	public static int getCurrent() { return level; }
}
