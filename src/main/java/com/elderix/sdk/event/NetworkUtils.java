package com.elderix.sdk.event;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network types as the SDK passes them in "network_type": 0 none, 1 Wi-Fi, 2 mobile.
 */
public class NetworkUtils {
	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	public static boolean isConnected(int type) {
		return type != NONE;
	}

	public static boolean isWifi(int type) {
		return type == WIFI;
	}

	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		if (info == null || !info.isConnected()) return NONE;
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}
}
