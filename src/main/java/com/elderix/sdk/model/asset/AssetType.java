package com.elderix.sdk.model.asset;

/**
 * The slot an asset fills in a campaign; its key in the campaign's "assets" object is the
 * lower-cased name.
 */
public enum AssetType {
	VIDEO, COVER, IMAGE1, IMAGE2, IMAGE3, ACTION_BUTTON, ENDCARD1, ENDCARD2, ENDCARD3,
	ICON1, ICON2, ICON3, ICON4, TITLE1, TITLE2, TITLE3, TITLE4, DESC1, DESC2, DESC3, DESC4, CUSTOMCARD;

	/** The slot for an "assets" key, or null. */
	public static AssetType fromKey(String key) {
		for (AssetType type : values()) {
			if (type.name().equalsIgnoreCase(key)) return type;
		}
		return null;
	}
}
