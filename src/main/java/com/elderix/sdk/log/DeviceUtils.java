package com.elderix.sdk.log;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

/**
 * Battery state and last known location.
 */
public class DeviceUtils {
	public enum BatteryState { UNKNOWN, CHARGING, DISCHARGING, FULL }

	public static class DeviceInfoResult {
		public BatteryState state = BatteryState.UNKNOWN;
		/** Battery level in percent, -1 when unknown. */
		public int value = -1;
	}

	public static DeviceInfoResult getDeviceStatus(Context context) {
		DeviceInfoResult result = new DeviceInfoResult();
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null) {
			int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			result.state = status == BatteryManager.BATTERY_STATUS_CHARGING ? BatteryState.CHARGING
					: status == BatteryManager.BATTERY_STATUS_FULL ? BatteryState.FULL
					: status == BatteryManager.BATTERY_STATUS_DISCHARGING ? BatteryState.DISCHARGING
					: BatteryState.UNKNOWN;
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			result.value = (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
		}
		return result;
	}

	/** {latitude, longitude} of the last known location, or null without one or without permission. */
	public static double[] getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) return new double[] { location.getLatitude(), location.getLongitude() };
			}
		} catch (Exception e) {
			// no permission
		}
		return null;
	}

	public static double[] getConnectionInfo(Context context) {
		return getLocation(context);
	}
}
