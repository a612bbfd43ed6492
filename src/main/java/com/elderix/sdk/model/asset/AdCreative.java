package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/**
 * One asset of a campaign, parsed from its entry in the campaign's "assets" object:
 * {"type": "IMAGE"|"VIDEO"|"TEXT", "url", "size", "width", "height", "required", ...}. Files are
 * stored as "<adId>_<name><extension of the url>", each campaign's apart, the way the cache
 * cleaners read them (an ad id before the first "_").
 */
public abstract class AdCreative {
	public enum AssetType {
		IMAGE, VIDEO, TEXT
	}

	protected final int adId;
	protected final String name;
	protected final JSONObject json;

	protected AdCreative(int adId, String name, JSONObject json) {
		this.adId = adId;
		this.name = name;
		this.json = json;
	}

	/** The asset for one entry of "assets", or null for an unknown type. */
	public static AdCreative fromJson(int adId, String name, JSONObject json) {
		String type = json.optString("type");
		if (type.equals("IMAGE")) return new ImageAsset(adId, name, json);
		if (type.equals("VIDEO")) return new VideoAsset(adId, name, json);
		if (type.equals("TEXT")) return new AdElementStyle(adId, name, json);
		return null;
	}

	public abstract AssetType getType();

	public AssetType getAssetType() { return getType(); }

	public boolean isRequired() { return json.optBoolean("required", true); }

	/** A "file://" url names a file made on the device; it is not downloaded. */
	public boolean isDownloadable() {
		String url = getUrl();
		return url != null && !url.startsWith("file://");
	}

	public String getUrl() { return json.optString("url", null); }
	public String getAssetId() { return adId + "_" + name; }
	public long getFileSize() { return json.optLong("size", 0); }
	public long getSize() { return getFileSize(); }
	public int getWidth() { return json.optInt("width"); }
	public int getHeight() { return json.optInt("height"); }

	/** A device-made file keeps its own name; a downloaded one is named after the asset. */
	public String getFileName() {
		String url = getUrl();
		if (url == null) return null;
		if (url.startsWith("file://")) return url.substring(url.lastIndexOf('/') + 1);
		String path = url.replaceAll("[?#].*$", "");
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		return getAssetId() + (dot > slash ? path.substring(dot) : "");
	}

	public String getAssetKey() { return getFileName(); }
}
