package com.elderix.sdk.model.asset;

import org.json.JSONObject;

public class ImageAsset extends AdCreative {
	ImageAsset(int adId, String name, JSONObject json) {
		super(adId, name, json);
	}

	public static ImageAsset fromJson(int adId, String name, JSONObject json) {
		return new ImageAsset(adId, name, json);
	}

	@Override
	public AssetType getType() { return AssetType.IMAGE; }
}
