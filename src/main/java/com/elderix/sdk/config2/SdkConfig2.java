package com.elderix.sdk.config2;

import com.elderix.sdk.model.creative.CreativeType;

import org.json.JSONObject;

/**
 * The serving config the SDK downloads (.serving_cfg): endpoints, check intervals and cache
 * bounds. A value missing from the JSON takes its default.
 */
public class SdkConfig2 {
	private final JSONObject json;
	private final AdInfo prefetchConfig;

	private SdkConfig2(JSONObject json) {
		this.json = json;
		JSONObject prefetch = json.optJSONObject("prefetch");
		this.prefetchConfig = (prefetch != null) ? new AdInfo(prefetch) : null;
	}

	public static SdkConfig2 parse(JSONObject json) {
		return new SdkConfig2(json);
	}

	public JSONObject toJson() {
		return json;
	}

	private String url(String key) {
		return json.isNull(key) ? null : json.optString(key, null);
	}

	public boolean isServingEnabled() { return json.optBoolean("serving", true); }
	public String getTrackingEndpoint() { return url("tracking_url"); }
	public String getDebugServer() { return url("debug_server"); }
	public String getAdSourceBaseUrl() { return url("ad_source_url"); }
	public String getPlacementHierarchyUrl() { return url("ph_url"); }
	public String getTagSettingUrl() { return url("tag_setting_url"); }
	public String getGeographicEndpoint() { return url("geo_url"); }
	public String getDmpEndpoint() { return url("dmp_url"); }
	public long getPlacementUpdatedTime() { return json.optLong("ph_updated", 0); }
	public long getTagSettingUpdatedTime() { return json.optLong("tag_setting_updated", 0); }
	public long getCheckInterval() { return json.optLong("check_interval", 3600000L); }
	public long getAdSourceCheckInterval() { return json.optLong("ad_source_interval", 3600000L); }
	public long getGeographicCheckInterval() { return json.optLong("geo_interval", 3600000L); }
	public long getDmpCheckInterval() { return json.optLong("dmp_interval", 86400000L); }
	public long getFlushInterval() { return json.optLong("flush_interval", 60000L); }
	public long getEffectiveViewTime() { return json.optLong("effective_view_time", 3000L); }
	public long getCreativeCacheTime() { return json.optLong("creative_cache_time", 7 * 86400000L); }
	public long getUnitStatDuration() { return json.optLong("unit_stat_duration", 86400000L); }
	public long getPreservedSpaceBytes() { return json.optLong("preserved_space", 300L * 1024 * 1024); }
	public long getMaxUsageBytes() { return json.optLong("max_usage", 50L * 1024 * 1024); }
	public AdInfo getPrefetchConfig() { return prefetchConfig; }
	public CacheManager getCacheManager() {
		JSONObject creatives = json.optJSONObject("creatives");
		return new CacheManager(creatives != null ? creatives : new JSONObject());
	}

	public CacheManager.AssetConfig getCreativeSpec(String placementId) {
		return getCacheManager().getCreativeSpec(placementId);
	}

	/** Where the cards' "ad" icon leads, and whether it opens in the app's web view. */
	public String getAdIconUrl() { return json.optString("ad_icon_url", ""); }
	public boolean isWebViewEnabled() { return json.optBoolean("webview", true); }
	public String getAudienceTagUrl() { return url("audience_tag_url"); }
	public String getTagSegmentUrl() { return url("tag_segment_url"); }

	/** The background sync schedule: {"interval": ms}; null when the config sets none. */
	public Schedule getSchedule() {
		JSONObject schedule = json.optJSONObject("schedule");
		return (schedule != null) ? new Schedule(schedule.optLong("interval", 3600000L)) : null;
	}

	public static class Schedule {
		private final long interval;

		Schedule(long interval) {
			this.interval = interval;
		}

		public long getInterval() { return interval; }
	}

	/** The placement's ad timeout in ms, or the default one. */
	public long getAdTimeout(String placement) {
		JSONObject timeouts = json.optJSONObject("ad_timeouts");
		return (timeouts != null && placement != null && timeouts.has(placement))
				? timeouts.optLong(placement) : json.optLong("ad_timeout", 0L);
	}

	public boolean isBlockedFormat(CreativeType type) {
		return json.optJSONArray("blocked_formats") != null
				&& json.optJSONArray("blocked_formats").toString().contains("\"" + type.name() + "\"");
	}
}
