package com.elderix.sdk.model;

import android.content.Context;

import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.log.AssetFiles;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.actions.ActionMap;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.asset.AdCreative;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.creative.CreativeType;
import com.elderix.sdk.model.settings.SettingType;
import com.elderix.sdk.model.settings.SettingsMap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A campaign as an ad list or a provider profile gives it:
 * {"campaign_id", "ad_id", "network_id", "unit_id", "slot_id", "profile_id", "creative_type",
 * "type", "priority", "number", "max_retries", "start_time", "end_time", "expiry_time",
 * "allowed_impression", "freq_caps": [{"window", "impressions"}], "placements", "placement_groups",
 * "tags", "assets", "settings", "properties", "actions"}, plus the delivery state the repository
 * keeps for it.
 */
public class Campaign {
	/** Stored as ordinals in ce-repo.db: keep the order. */
	public enum CampaignState {
		NEED_CREATIVE, READY, MARK_DELETED
	}

	public enum ActionType {
		NONE, DISMISS
	}

	public static class CampaignFrequency {
		/** At most "impressions" views within each "window" ms from the first one. */
		public static class FrequencyCap {
			private final int window;
			private final int limit;
			private long firstView = 0;
			private int impressions = 0;

			FrequencyCap(int window, int limit) {
				this.window = window;
				this.limit = limit;
			}

			public int getCapId() { return window; }
			public long getSlidingWindow() { return window; }
			public int getLimit() { return limit; }
			public long getFirstView() { return firstView; }
			public void setFirstView(long firstView) { this.firstView = firstView; }
			public int getImpressions() { return impressions; }
			public int getImpressionCount() { return impressions; }
			public void setImpressions(int impressions) { this.impressions = impressions; }
		}
	}

	private final JSONObject json;
	private final AssetMap assets;
	private final SettingsMap settings;
	private final ActionMap actions;
	private final Map<Integer, CampaignFrequency.FrequencyCap> frequencyCaps = new HashMap<Integer, CampaignFrequency.FrequencyCap>();
	private CampaignState state = CampaignState.NEED_CREATIVE;
	private String adListRef = null;
	private boolean enabled = true;
	private boolean available = true;
	private int rowId = -1;
	private int allowedImpression;
	private int totalImpression = 0;
	private int impressionCount = 0;
	private int totalClick = 0;
	private long lastView = 0;
	private long lastShown = 0;

	private Campaign(JSONObject json) throws Exception {
		this.json = json;
		json.getString("campaign_id");
		this.assets = AssetMap.fromJson(getAdId(), json.optJSONObject("assets"));
		JSONObject settingsJson = json.optJSONObject("settings");
		this.settings = SettingsMap.fromJson(settingsJson != null ? settingsJson : new JSONObject());
		JSONObject actionsJson = json.optJSONObject("actions");
		this.actions = ActionMap.fromJson(actionsJson != null ? actionsJson : new JSONObject());
		this.allowedImpression = json.optInt("allowed_impression", -1);
		JSONArray caps = json.optJSONArray("freq_caps");
		for (int i = 0; caps != null && i < caps.length(); i++) {
			JSONObject cap = caps.getJSONObject(i);
			int window = cap.getInt("window");
			frequencyCaps.put(window, new CampaignFrequency.FrequencyCap(window, cap.getInt("impressions")));
		}
	}

	/** The campaign, or null when the JSON lacks "campaign_id" or is malformed. */
	public static Campaign parse(JSONObject json) {
		try {
			return new Campaign(json);
		} catch (Exception e) {
			Logger.exception(e);
			return null;
		}
	}

	public static Campaign fromJson(JSONObject json) {
		return parse(json);
	}

	private static String[] strings(JSONArray array) {
		String[] out = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < out.length; i++) out[i] = array.optString(i);
		return out;
	}

	public JSONObject getJson() { return json; }
	public JSONObject getConfigJson() { return json; }
	public String getCampaignId() { return json.optString("campaign_id"); }
	public String getId() { return getCampaignId(); }
	/** Identifies this delivery of the campaign: its id with the unit it came through. */
	public String getKey() { return getCampaignId() + "_" + getUnitId(); }
	public int getAdId() { return json.optInt("ad_id"); }
	public int getNetworkId() { return json.optInt("network_id", -1); }
	public int getUnitId() { return json.optInt("unit_id", -1); }
	/** The provider id a profile came from, -1 for a campaign of an ad list. */
	public int getSlotId() { return json.optInt("slot_id", -1); }
	public int getProfileId() { return json.optInt("profile_id", -1); }
	public CreativeType getCreativeType() { return CreativeType.parse(json.optString("creative_type")); }
	public CampaignType getType() { return CampaignType.fromName(json.optString("type")); }
	public int getPriority() { return json.optInt("priority", 1); }
	public int getNumber() { return json.optInt("number"); }
	public int getMaxRetries() { return json.optInt("max_retries", 3); }
	public long getStartTime() { return json.optLong("start_time", 0); }
	public long getEndTime() { return json.optLong("end_time", Long.MAX_VALUE); }
	public long getExpiryTime() { return json.optLong("expiry_time", Long.MAX_VALUE); }
	public String[] getPlacementIds() { return strings(json.optJSONArray("placements")); }
	public String[] getUnitIds() { return getPlacementIds(); }
	public String[] getPlacementGroups() { return strings(json.optJSONArray("placement_groups")); }
	public String[] getTagArray() { return strings(json.optJSONArray("tags")); }
	public JSONObject getProperties() { return json.optJSONObject("properties"); }
	public String getViewabilityKey() { return getCampaignId() + "_" + getAdId(); }
	/** -1 for a campaign whose creatives were never cached; otherwise its "version". */
	public int getCachedVersion() { return json.optInt("version", -1); }
	public Map<Integer, CampaignFrequency.FrequencyCap> getFrequencyCaps() { return frequencyCaps; }

	public AssetMap getAssets() { return assets; }
	public AssetMap getCreatives() { return assets; }
	public AdCreative getAsset(AssetType type) { return assets.get(type); }
	public boolean hasAsset(AssetType type) { return assets.containsKey(type); }
	public void putAsset(AssetType type, AdCreative creative) { assets.put(type, creative); }

	public SettingsMap getSettings() { return settings; }
	public boolean hasSetting(SettingType type) { return settings != null && settings.hasValue(type); }
	public double getSetting(SettingType type) { return settings != null ? settings.getDouble(type) : 0; }
	public ActionMap getTriggerResponses() { return actions; }
	public TriggerResponse getTriggerResponse(String action, AdEventType trigger) {
		return actions != null ? actions.getResponse(action, trigger) : null;
	}

	public long getTotalFileSize() {
		long size = 0;
		for (AdCreative creative : assets.values()) size += Math.max(0, creative.getFileSize());
		return size;
	}

	/** Bytes of this campaign's files already on the device. */
	public long getReusableSize(Context context) {
		long size = 0;
		for (AdCreative creative : assets.values()) size += AssetFiles.getFileSize(context, creative);
		return size;
	}

	public boolean isReady() {
		return available && enabled && state != CampaignState.MARK_DELETED;
	}

	/** True while the campaign waits for creatives its provider still has to send. */
	public boolean isCreativeRequested() { return json.optBoolean("creative_requested", false); }

	public void markShown(long now) { this.lastShown = now; }
	public long getLastShown() { return lastShown; }

	public String getAdListRef() { return adListRef; }
	void setAdListRef(String ref) { this.adListRef = ref; }
	public void setAvailable(boolean available) { this.available = available; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public CampaignState getState() { return state; }
	public void setState(CampaignState state) { this.state = state; }
	public int getRowId() { return rowId; }
	public void setRowId(int rowId) { this.rowId = rowId; }
	public void setResponseId(int rowId) { this.rowId = rowId; }
	public int getAllowedImpression() { return allowedImpression; }
	public void setAllowedImpression(int allowed) { this.allowedImpression = allowed; }
	public int getTotalImpression() { return totalImpression; }
	public void setTotalImpression(int total) { this.totalImpression = total; }
	public int getImpressionCount() { return impressionCount; }
	public void setImpressionCount(int count) { this.impressionCount = count; }
	public int getTotalClick() { return totalClick; }
	public void setTotalClick(int total) { this.totalClick = total; }
	public long getLastView() { return lastView; }
	public void setLastView(long lastView) { this.lastView = lastView; }
}
