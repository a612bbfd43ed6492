package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/**
 * A text asset: {"type": "TEXT", "text": ...}. It has no file.
 */
public class AdElementStyle extends AdCreative {
	AdElementStyle(int adId, String name, JSONObject json) {
		super(adId, name, json);
	}

	@Override
	public AssetType getType() { return AssetType.TEXT; }

	@Override
	public boolean isRequired() { return false; }

	public String getText() { return json.optString("text", ""); }
}
