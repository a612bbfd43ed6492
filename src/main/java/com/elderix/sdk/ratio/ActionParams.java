package com.elderix.sdk.ratio;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.elderix.sdk.adnetwork.MacroResolver;
import com.elderix.sdk.config2.AdInfo;
import com.elderix.sdk.config2.RetryCount;
import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.log.DeviceInfo2;
import com.elderix.sdk.log.ServerClock;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.log.StringUtil;
import com.elderix.sdk.model.AdConfig;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.GeoInfo;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.RequestHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's state for one app: its identity, the configs it downloaded (serving config, placement
 * hierarchy, geo info, tags, kept as files in the data folder), the server clock and the
 * impression counts per placement group, kept in the "elderix" preferences.
 */
public class ActionParams {
	private final Context context;
	private final String appKey;
	private final FileConfigStore files;
	private final CacheConfigStore configs;
	private final SharedPreferences prefs;
	private final ServerClock clock = new ServerClock(0);
	private SdkConfig2 sdkConfig;
	private AdConfig adConfig;
	private GeoInfo geoInfo;
	private JSONObject app = new JSONObject();
	private List<String> audienceTags = new ArrayList<String>();
	private List<String> tagSegments = new ArrayList<String>();
	private MacroResolver macroResolver;
	private String advertisingId = null;
	private boolean limitAdTracking = false;
	private boolean started = false;
	private boolean forced = false;

	public ActionParams(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
		this.files = new FileConfigStore(new File(StorageUtils.getInstance(context).getDataDir()));
		this.configs = new CacheConfigStore(files);
		this.prefs = context.getSharedPreferences("elderix", Context.MODE_PRIVATE);
		reload();
	}

	/** Reads the config files again. */
	public void reload() {
		this.sdkConfig = configs.loadServingCfg();
		this.adConfig = configs.loadPhConfig();
		this.geoInfo = configs.loadGeoInfo();
		this.macroResolver = new MacroResolver(this);
	}

	public Context getContext() { return context; }
	public CacheConfigStore getConfigStore() { return configs; }
	public String getAppKey() { return appKey; }
	public String getAppId() { return context.getPackageName(); }
	public String getUserId() { return DeviceInfo2.getCrystalId(context); }
	public String getDeviceId() { return DeviceInfo2.getDeviceId(context); }
	public int getSdkVersion() { return com.elderix.sdk.config2.BuildConfig.SDK_VERSION; }
	/** The platform of ads this SDK shows. */
	public int getAdPlatformId() { return com.elderix.sdk.config2.BuildConfig.PLATFORM_ID; }

	public SdkConfig2 getSdkConfig() { return sdkConfig; }
	public SdkConfig2 getServingConfig() { return sdkConfig; }
	public SdkConfig2 getRuntimeConfig() { return sdkConfig; }
	public AdInfo getAdInfo() { return sdkConfig != null ? sdkConfig.getPrefetchConfig() : null; }
	public AdConfig getAdConfig() { return adConfig; }
	public RetryCount getRetryCount() {
		JSONObject retry = (sdkConfig != null) ? sdkConfig.toJson().optJSONObject("retry") : null;
		return new RetryCount(retry != null ? retry : new JSONObject());
	}
	public String getConfig(String name) { return files.readConfig(name); }
	public void setApp(JSONObject app) { this.app = (app != null) ? app : new JSONObject(); }
	public JSONObject getExtras() { return app; }
	public String getGeoEndpoint() { return sdkConfig != null ? sdkConfig.getGeographicEndpoint() : null; }
	public String getServerUrl() { return prefs.getString("debug_server", null); }

	public ServerClock getServerClock() { return clock; }
	public void setServerTimeOffset(long offset) { clock.setOffset(offset); }
	public MacroResolver getMacroResolver() { return macroResolver; }
	public RequestHistory getRequestHistory() {
		Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			if (entry.getKey().startsWith("impressions_") && entry.getValue() instanceof Integer) {
				counts.put(entry.getKey().substring("impressions_".length()), (Integer) entry.getValue());
			}
		}
		return new RequestHistory(counts);
	}

	public Placement getPlacement(String id) { return adConfig != null ? adConfig.getPlacement(id) : null; }
	public Placement findPlacement(String name) { return getPlacement(name); }
	public Placement findPlacementGroup(String name) { return getPlacement(name); }

	/** Preview mode: the debug server shows one campaign and the ad networks are not asked. */
	public boolean isStarted() { return started; }
	public void setStarted(boolean started) { this.started = started; }
	public Campaign getNewCampaign() {
		String preview = prefs.getString("preview_campaign", null);
		try {
			return preview != null ? Campaign.parse(new JSONObject(preview)) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean isForced() { return forced; }
	public void setForced(boolean forced) { this.forced = forced; }
	public boolean isAssetReady() { return sdkConfig != null; }
	public boolean isTestMode() { return SdkConfig.debug; }
	public boolean isEnabled() { return sdkConfig != null && sdkConfig.isServingEnabled(); }
	public boolean isSuspended() { return sdkConfig != null && !sdkConfig.isServingEnabled(); }
	public boolean isGeoEnabled() { return getGeoEndpoint() != null; }
	public boolean isAudienceTargetingEnabled() { return sdkConfig != null && sdkConfig.getAudienceTagUrl() != null; }
	public boolean isTagSegmentEnabled() { return sdkConfig != null && sdkConfig.getTagSegmentUrl() != null; }
	public boolean isAudienceReady() { return !audienceTags.isEmpty(); }
	public List<String> getExcludedKeys() {
		List<String> keys = new ArrayList<String>();
		JSONArray removed = null;
		try {
			removed = new JSONArray(prefs.getString("removed_ads", "[]"));
		} catch (Exception e) {
		}
		for (int i = 0; removed != null && i < removed.length(); i++) keys.add(removed.optString(i));
		return keys;
	}
	public void markAdRemoved(int adId) {
		List<String> keys = getExcludedKeys();
		if (!keys.contains(String.valueOf(adId))) keys.add(String.valueOf(adId));
		prefs.edit().putString("removed_ads", new JSONArray(keys).toString()).apply();
	}

	/** How long a card's video may take to start, and the longest video it plays, in ms. */
	public long getVideoTimeoutMs() { return sdkConfig != null ? sdkConfig.toJson().optLong("video_timeout", 180000L) : 180000L; }
	public int getMaxDuration() { return sdkConfig != null ? sdkConfig.toJson().optInt("max_video_duration", 180000) : 180000; }

	/** Downloads a prefetch run may start. */
	public int getDownloadLimit() { return sdkConfig != null ? sdkConfig.toJson().optInt("download_limit", 5) : 5; }
	/** Errors after which a provider unit is skipped, and the weight of its history. */
	public double getThreshold() { return sdkConfig != null ? sdkConfig.toJson().optDouble("error_threshold", 3) : 3; }
	public double getSmoothing() { return sdkConfig != null ? sdkConfig.toJson().optDouble("smoothing", 0.5) : 0.5; }

	public int getImpressionCount(String groupId) { return prefs.getInt("impressions_" + groupId, 0); }

	/** Adds the counts to the stored ones; true when there was anything to add. */
	public boolean mergeCounts(Map<String, Integer> counts) {
		if (counts == null || counts.isEmpty()) return false;
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, Integer> entry : counts.entrySet()) {
			editor.putInt("impressions_" + entry.getKey(), getImpressionCount(entry.getKey()) + entry.getValue());
		}
		pendingEditor = editor;
		return true;
	}

	private SharedPreferences.Editor pendingEditor = null;

	public void save() {
		if (pendingEditor != null) pendingEditor.apply();
		pendingEditor = null;
	}

	public void clearSession() {
		SharedPreferences.Editor editor = prefs.edit();
		for (Iterator<String> it = prefs.getAll().keySet().iterator(); it.hasNext();) {
			String key = it.next();
			if (key.startsWith("impressions_")) editor.remove(key);
		}
		editor.apply();
	}

	/** Tracking is off when the user limits ad tracking. */
	public boolean isTrackingAllowed() { return !limitAdTracking; }
	public boolean getTrackerSettings() { return limitAdTracking; }
	public boolean isDoNotTrack() { return limitAdTracking; }
	public void setAdvertisingInfo(String id, boolean limitAdTracking) {
		this.advertisingId = id;
		this.limitAdTracking = limitAdTracking;
	}
	public String getAdvertisingId() { return advertisingId; }
	public String getAdvertisingIdMd5() { return advertisingId != null ? StringUtil.md5(advertisingId) : null; }
	public String getIdfa() { return advertisingId; }
	public String getIdfaMd5() { return getAdvertisingIdMd5(); }
	public String getRegion() { return advertisingId; }
	public String getAndroidId() { return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); }
	public String getAndroidIdMd5() { String id = getAndroidId(); return id != null ? StringUtil.md5(id) : null; }

	public GeoInfo getGeoInfo() { return geoInfo; }
	public int getGeoId() { return geoInfo != null ? geoInfo.geoId : -1; }
	public String getGeoGroupId() { return geoInfo != null && geoInfo.groupId >= 0 ? String.valueOf(geoInfo.groupId) : null; }
	public String getRegionId() { return geoInfo != null ? geoInfo.region : null; }
	public String getIp() { return geoInfo != null ? geoInfo.ip : null; }
	public String getIpv6() { return null; }

	public void updateGeoInfo(JSONObject json) {
		if (json == null) return;
		com.elderix.sdk.log.FileUtil.writeText(new File(StorageUtils.getInstance(context).getDataDir(), ".geographic_info").getPath(), json.toString());
		this.geoInfo = GeoInfo.parse(json);
		macroResolver.populate(this);
	}

	public void setAudienceTags(List<String> tags) { this.audienceTags = new ArrayList<String>(tags); }

	/** {"tags": [...]} from the tag-segment endpoint. */
	public void updateTagSegments(JSONObject json) {
		List<String> tags = new ArrayList<String>();
		JSONArray array = (json != null) ? json.optJSONArray("tags") : null;
		for (int i = 0; array != null && i < array.length(); i++) tags.add(array.optString(i));
		this.tagSegments = tags;
	}

	/** The audience tags and tag segments. */
	public List<String> getTagList() {
		List<String> tags = new ArrayList<String>(audienceTags);
		tags.addAll(tagSegments);
		return tags;
	}

	public List<String> getTags() { return getTagList(); }
}
