package com.elderix.sdk.config2;

import org.json.JSONObject;

/**
 * The prefetch part of the serving config: the preload window, and per placement group whether
 * it is enabled and how many downloads it may take.
 */
public class AdInfo {
	public static class AssetStats {
		private final int remaining;
		private final int limit;

		AssetStats(int remaining, int limit) {
			this.remaining = remaining;
			this.limit = limit;
		}

		public int getRemaining() { return remaining; }
		public int getLimit() { return limit; }
	}

	public static class AssetEntry {
		private final JSONObject json;

		AssetEntry(JSONObject json) {
			this.json = json;
		}

		public boolean isEnabled() { return json.optBoolean("enabled", true); }

		/** The budget left after the given impressions; null when the group sets no limit. */
		public AssetStats getStats(int impressions) {
			if (!json.has("limit")) return null;
			int limit = json.optInt("limit");
			return new AssetStats(Math.max(0, limit - impressions), limit);
		}
	}

	private final JSONObject json;

	public AdInfo(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJson() { return json; }
	public long getWindowMillis() { return json.optLong("window", 86400000L); }
	public boolean isReady() { return json.optBoolean("ready", true); }
	public boolean isStatusReportEnabled() { return json.optBoolean("status_report", false); }

	/** The group's entry, or null when the config does not name it. */
	public AssetEntry findAsset(String groupId) {
		JSONObject groups = json.optJSONObject("groups");
		JSONObject entry = (groups != null && groupId != null) ? groups.optJSONObject(groupId) : null;
		return (entry != null) ? new AssetEntry(entry) : null;
	}

	/** As findAsset, with an unlimited enabled entry for an unnamed group. */
	public AssetEntry getEntry(String groupId) {
		AssetEntry entry = findAsset(groupId);
		return (entry != null) ? entry : new AssetEntry(new JSONObject());
	}
}
