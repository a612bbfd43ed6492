package com.elderix.sdk.config2;

import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.creative.MediaType2;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The creative part of the serving config: per placement group the bytes of creatives it may
 * cache, and per placement the dismiss rule of its creatives.
 */
public class CacheManager {
	/** A placement's creative spec: the media types it takes and their dismiss time. */
	public static class AssetConfig {
		private final JSONObject json;

		AssetConfig(JSONObject json) {
			this.json = json;
		}

		public long getDismissTime() { return json.optLong("dismiss_time", -1); }

		public String[] getTypes() {
			JSONArray types = json.optJSONArray("types");
			String[] out = new String[types == null ? 0 : types.length()];
			for (int i = 0; i < out.length; i++) out[i] = types.optString(i);
			return out;
		}
	}

	public static class DismissResult {
		public Campaign.ActionType action = Campaign.ActionType.NONE;
		/** ms before the dismiss, -1 for none. */
		public long delay = -1;
	}

	/** Dismiss rules by media type: {"VIDEO": ms, "IMAGE": ms, ...}. */
	public static class DismissPolicy {
		private final JSONObject rules;

		public DismissPolicy(JSONObject rules) {
			this.rules = rules;
		}

		/** null when no rule names the type. */
		public DismissResult resolve(MediaType2 type) {
			if (rules == null || !rules.has(type.name())) return null;
			DismissResult result = new DismissResult();
			result.action = Campaign.ActionType.DISMISS;
			result.delay = rules.optLong(type.name(), -1);
			return result;
		}
	}

	private final JSONObject json;

	CacheManager(JSONObject json) {
		this.json = json;
	}

	/** Bytes the group's creatives may take, 0 when it names none. */
	public long getCachedBytes(String groupId) {
		JSONObject budgets = json.optJSONObject("cache_bytes");
		return (budgets != null && groupId != null) ? budgets.optLong(groupId, 0) : 0;
	}

	AssetConfig getCreativeSpec(String placementId) {
		JSONObject specs = json.optJSONObject("creative_specs");
		JSONObject spec = (specs != null && placementId != null) ? specs.optJSONObject(placementId) : null;
		return (spec != null) ? new AssetConfig(spec) : null;
	}

}
