/*
 * Answers small questions about the device and this app through Android system services, the
 * default locale and package queries. The methods are independent of each other, and most of them
 * turn failures into a fallback value such as "", null, -1 or false rather than throwing.
 * isVersionNewer combines getVersionCode with a version code stored in preferences.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

import java.io.File;
import java.util.Locale;

public class DeviceUtils {
	public static String getAppDirectory() {

		// Returns the external storage root plus Constants.diyFolderPath, or "" when storage is
		// not mounted or creating the folder throws.
		if (isExternalStorageMounted()) {
			String result = android.os.Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ Constants.diyFolderPath;
			try {
				File path = new File(result + "/");
				// mkdirs reports failure by returning false, and that result is ignored here, so
				// the path is returned even if the folder was not made.
				path.mkdirs();
				return result;
			} catch (Exception ex) {
				return "";
			}
		}
		return "";
	}

	public static String getVersionName(Context context) {
		if (context == null)
			return null;

		// The package name comes from the context itself, so this reports the version of the app
		// that owns the context. A null context or a failed lookup returns null.
		ComponentName componentName = new ComponentName(context,
				context.getClass());
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					componentName.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}

		return info.versionName;
	}

	public static int getVersionCode(Context context) {
		if (context == null)
			return -1;

		// Same lookup as getVersionName; -1 stands for a null context or a failed lookup.
		ComponentName componentName = new ComponentName(context,
				context.getClass());
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					componentName.getPackageName(), 0);
		} catch (Exception e) {
			return -1;
		}

		return info.versionCode;
	}

	public static boolean isNetworkAvailable(Context context) {
		if (context == null)
			return false;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager == null)
			return false;

		try {
			// Only an active network that reports itself available counts. No active network, or
			// any exception, gives false.
			if (manager.getActiveNetworkInfo() != null
					&& manager.getActiveNetworkInfo().isAvailable())
				return true;

			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断外存设备是否挂载 return boolean
	 */
	public static boolean isExternalStorageMounted() {
		String sdStatus = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		return true;
	}

	public static boolean isEnglishLocale() {
		// Compares only the language of the default locale and ignores the region, so en_US and
		// en_GB both give true. isEnglishLanguage below performs the same check.
		if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage()))
			return true;

		return false;
	}

	public static boolean isEnglishLanguage() {
		if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage()))
			return true;

		return false;
	}

	public static boolean isChineseLocale() {
		// Chinese in any region, such as zh_CN or zh_TW, gives true.
		if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage()))
			return true;

		return false;
	}
	
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Any lookup failure, including an unknown package name, is treated as not installed.
			context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_GIDS);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	public static float clampScale(float scale) {
		if (scale > 2.0f)
			return 2.1f;
		return scale;
	}

	public static boolean isVersionNewer(Context context, BasedPreferences preferences) {
		int curVersion = DeviceUtils.getVersionCode(context);
		// With no stored VERSION_CODE the current code is the default, so the result is false. A
		// stored 10 and a current 12 give true.
		int lastVersion = preferences.getInt("VERSION_CODE", curVersion);
		return curVersion > lastVersion;
	}
	
}
