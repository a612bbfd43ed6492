package com.elderix.sdk.model.asset;

import java.util.EnumMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A campaign's assets by slot, parsed from its "assets" object.
 */
public class AssetMap extends EnumMap<AssetType, AdCreative> {
	public AssetMap() {
		super(AssetType.class);
	}

	public static AssetMap fromJson(int adId, JSONObject assets) {
		AssetMap map = new AssetMap();
		if (assets == null) return map;
		Iterator<String> keys = assets.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			AssetType type = AssetType.fromKey(key);
			JSONObject entry = assets.optJSONObject(key);
			AdCreative creative = (type != null && entry != null) ? AdCreative.fromJson(adId, key, entry) : null;
			if (creative != null) map.put(type, creative);
		}
		return map;
	}

	public boolean hasAsset(AssetType type) { return containsKey(type); }
	public AdCreative getAsset(AssetType type) { return get(type); }
}
