package com.elderix.sdk.model;

import org.json.JSONObject;

/**
 * The tag setting (.tag_setting): {"updated": time, ...}.
 */
public class TagSetting {
	private final JSONObject json;

	private TagSetting(JSONObject json) {
		this.json = json;
	}

	public static TagSetting parse(JSONObject json) {
		return new TagSetting(json);
	}

	public long getUpdatedTime() { return json.optLong("updated", 0); }
}
