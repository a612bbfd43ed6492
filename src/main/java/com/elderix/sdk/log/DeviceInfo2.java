package com.elderix.sdk.log;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elderix.sdk.config2.BuildConfig;
import com.elderix.sdk.database.RepoDatabase;
import com.elderix.sdk.model.RequestHistory;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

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
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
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
	/** What the debug server's snapshot holds: the device, the repository's rows and the configs. */
	public static JSONObject buildSnapshot(Context context, String deviceId, String regionId,
			List<RepoDatabase.AdUnitStatRow> unitStats, List<RepoDatabase.CampaignRow> campaigns,
			List<RepoDatabase.FreqCapRow> freqCaps, String appId, RequestHistory history,
			Map<String, Integer> pending, String servingCfg, String phCfg, String adLists, String adSource) {
		JSONObject snapshot = new JSONObject();
		try {
			snapshot.put("device_id", deviceId);
			snapshot.put("region_id", regionId);
			snapshot.put("app_id", appId);
			snapshot.put("app_version", getAppVersion(context));
			snapshot.put("os_version", getOsVersion());
			snapshot.put("device_model", getDeviceModel());
			snapshot.put("manufacturer", getManufacturer());
			snapshot.put("unit_stats", unitStats.size());
			snapshot.put("campaigns", campaigns.size());
			snapshot.put("freq_caps", freqCaps.size());
			snapshot.put("request_history", RequestHistory.toJson(history));
			snapshot.put("pending", new JSONObject(pending));
			snapshot.put("serving_cfg", servingCfg);
			snapshot.put("ph_cfg", phCfg);
			snapshot.put("ad_lists", adLists);
			snapshot.put("ad_source", adSource);
		} catch (Exception e) {
			Logger.exception(e);
		}
		return snapshot;
	}
}
