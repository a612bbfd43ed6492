package com.elderix.sdk.event;

import android.os.Bundle;

import com.elderix.sdk.engine.EventDispatcher;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.actions.TriggerResponse;

import org.json.JSONObject;

/**
 * Builds the props of ad reports, and the AD_EVENT bundles that carry an ad event over the bus.
 * An ad event is reported for the ad ("item_id") and, when the campaign came from a provider, a
 * second time for the provider ("provider_id").
 */
public class ReportBuilder {
	public static void put(JSONObject json, EventKey2 key, Object value) {
		try {
			json.put(EventKey2.toKey(key), value);
		} catch (Exception e) {
			Logger.exception(e);
		}
	}

	public static void put(JSONObject json, EventKey2 key, long value) { put(json, key, Long.valueOf(value)); }
	public static void put(JSONObject json, EventKey2 key, int value) { put(json, key, Integer.valueOf(value)); }
	public static void putField(JSONObject json, EventKey2 key, long value) { put(json, key, Long.valueOf(value)); }
	public static void putField(JSONObject json, EventKey2 key, int value) { put(json, key, Integer.valueOf(value)); }

	public static JSONObject createFetchAdEvent(Campaign campaign) {
		JSONObject json = new JSONObject();
		put(json, EventKey2.ITEM_ID, campaign.getAdId());
		return json;
	}

	public static JSONObject createFetchNetworkEvent(Campaign campaign) {
		JSONObject json = buildReport(campaign);
		put(json, EventKey2.ITEM_ID, campaign.getUnitId());
		return json;
	}

	/** The provider's view of a campaign. */
	public static JSONObject buildReport(Campaign campaign) {
		JSONObject json = new JSONObject();
		put(json, EventKey2.PROVIDER_ID, campaign.getNetworkId());
		put(json, EventKey2.AD_LIST_REF, campaign.getAdListRef());
		return json;
	}

	/** The AD_EVENT bundle for an ad event fired by a trigger. */
	public static Bundle build(String adResId, Campaign campaign, AdEventType eventType, int triggerLifeCycle,
			String triggerName, boolean adInjected, TriggerResponse response) {
		Bundle data = new Bundle();
		data.putInt("type", EventDispatcher.EventType.AD_EVENT.ordinal());
		data.putInt("ad_event_type", eventType.ordinal());
		data.putString("campaign_id", campaign.getCampaignId());
		data.putInt("ad_id", campaign.getAdId());
		data.putInt("network_id", campaign.getNetworkId());
		data.putInt("unit_id", campaign.getUnitId());
		data.putString("placement", adResId);
		data.putString("trigger", triggerName);
		data.putInt("life_cycle", triggerLifeCycle);
		data.putBoolean("injected", adInjected);
		data.putParcelable("response", response);
		return data;
	}

	/** Ad events of campaigns that came from no provider have no provider report. */
	public static boolean skipsSecondaryReport(Bundle data) {
		return data.getInt("network_id", -1) == -1;
	}

	public static JSONObject buildAdEvent(Bundle data) {
		JSONObject json = new JSONObject();
		put(json, EventKey2.ITEM_ID, data.getInt("ad_id"));
		return json;
	}

	public static JSONObject buildSecondaryAdEvent(Bundle data) {
		JSONObject json = new JSONObject();
		put(json, EventKey2.PROVIDER_ID, data.getInt("network_id"));
		put(json, EventKey2.ITEM_ID, data.getInt("unit_id"));
		return json;
	}

	public static JSONObject buildVideoView(Bundle data) {
		JSONObject json = buildAdEvent(data);
		put(json, EventKey2.DURATION, data.getInt("duration"));
		return json;
	}

	public static JSONObject buildSecondaryVideoView(Bundle data) {
		JSONObject json = buildSecondaryAdEvent(data);
		put(json, EventKey2.DURATION, data.getInt("duration"));
		return json;
	}
}
