package com.elderix.sdk.log;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elderix.sdk.config2.BuildConfig;

/**
 * Identity of the device and app as the SDK reports it.
 */
public class DeviceInfo2 {
	/** A stable id: the MD5 of the Android id. */
	public static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return StringUtil.md5(androidId == null ? context.getPackageName() : androidId);
	}

	/** The id the SDK's servers know this install by: the device id with the app's package. */
	public static String getCrystalId(Context context) {
		return StringUtil.md5(getDeviceId(context) + context.getPackageName());
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getCoreVersion() { return String.valueOf(BuildConfig.SDK_VERSION); }
	public static String getOsVersion() { return Build.VERSION.RELEASE; }
	public static String getDeviceModel() { return Build.MODEL == null ? "" : Build.MODEL; }
	public static String getManufacturer() { return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER; }

	public static String getCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = (tm != null) ? tm.getNetworkOperatorName() : null;
		return name == null ? "" : name;
	}

	/** MCC+MNC of the network, "" when there is none. */
	public static String getMobileCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = (tm != null) ? tm.getNetworkOperator() : null;
		return code == null ? "" : code;
	}
}
