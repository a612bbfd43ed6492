package com.elderix.sdk.log;

import com.elderix.sdk.config2.AdInfo;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.event.NetworkUtils;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AdCreative;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Prefetch conditions from the prefetch config: which media may be downloaded on which network.
 */
public class ConfigUtils {
	/** The media kinds the config allows on this network type ("wifi_types" / "mobile_types"). */
	public static List<AdCreative.AssetType> getAssetTypes(AdInfo adInfo, int networkType) {
		List<AdCreative.AssetType> types = new ArrayList<AdCreative.AssetType>();
		if (!NetworkUtils.isConnected(networkType)) return types;
		JSONArray names = adInfo.toJson().optJSONArray(NetworkUtils.isWifi(networkType) ? "wifi_types" : "mobile_types");
		if (names == null) {
			types.add(AdCreative.AssetType.IMAGE);
			if (NetworkUtils.isWifi(networkType)) types.add(AdCreative.AssetType.VIDEO);
			return types;
		}
		for (int i = 0; i < names.length(); i++) {
			for (AdCreative.AssetType type : AdCreative.AssetType.values()) {
				if (type.name().equals(names.optString(i))) types.add(type);
			}
		}
		return types;
	}

	/** True when the campaign has a file of a kind outside the allowed ones. */
	public static boolean matchesAssetTypes(List<AdCreative.AssetType> types, Campaign campaign) {
		for (AdCreative creative : campaign.getAssets().values()) {
			if (creative.isDownloadable() && !types.contains(creative.getType())) return true;
		}
		return false;
	}

	/** Downloads wait while the app is in use (mode 1) unless the config allows them then. */
	public static boolean shouldThrottle(int mode, SdkManager2 host, AdInfo adInfo) {
		return !NetworkUtils.isConnected(host.getTagSegState())
				|| (mode == 1 && !adInfo.toJson().optBoolean("foreground_download", true));
	}

	/** The background sync needs a network, and Wi-Fi when the config says so. */
	public static boolean shouldSkipSync(int mode, SdkManager2 host, AdInfo adInfo) {
		int network = host.getTagSegState();
		return !NetworkUtils.isConnected(network)
				|| (adInfo.toJson().optBoolean("sync_wifi_only", false) && !NetworkUtils.isWifi(network));
	}
}
