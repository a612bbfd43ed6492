package com.elderix.sdk.model.asset;

import org.json.JSONObject;

public class VideoAsset extends AdCreative {
	VideoAsset(int adId, String name, JSONObject json) {
		super(adId, name, json);
	}

	@Override
	public AssetType getType() { return AssetType.VIDEO; }

	public void setWidth(int width) {
		try { json.put("width", width); } catch (Exception e) { }
	}

	public void setHeight(int height) {
		try { json.put("height", height); } catch (Exception e) { }
	}

	/** Duration in ms. */
	public int getDuration() { return json.optInt("duration"); }

	public int getDurationSeconds() { return (getDuration() + 999) / 1000; }

	/** The file's path under the creatives folder. */
	public String getPath() { return getFileName(); }
}
