package com.elderix.sdk.model;

import org.json.JSONObject;

/**
 * The answer of the geo endpoint (.geographic_info).
 */
public class GeoInfo {
	public int geoId;
	public int groupId;
	public String region;
	public String ip;

	public static GeoInfo parse(JSONObject json) {
		GeoInfo info = new GeoInfo();
		info.geoId = json.optInt("geo_id", -1);
		info.groupId = json.optInt("group_id", -1);
		info.region = json.optString("region", null);
		info.ip = json.optString("ip", null);
		return info;
	}
}
