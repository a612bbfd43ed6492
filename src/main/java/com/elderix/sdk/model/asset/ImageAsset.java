package com.elderix.sdk.model.asset;

import org.json.JSONObject;

public class ImageAsset extends AdCreative {
	ImageAsset(int slotId, String name, JSONObject json) {
		super(slotId, name, json);
	}

	public static ImageAsset fromJson(int slotId, String name, JSONObject json) {
		return new ImageAsset(slotId, name, json);
	}

	@Override
	public AssetType getType() { return AssetType.IMAGE; }
}
