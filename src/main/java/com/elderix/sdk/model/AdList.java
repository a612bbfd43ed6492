package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One network's ad list: {"ref": ..., "campaigns": [campaign, ...]}. Campaigns that fail to parse
 * are left out.
 */
public class AdList {
	private final List<Campaign> campaigns = new ArrayList<Campaign>();

	public static AdList parse(JSONObject json) {
		AdList list = new AdList();
		JSONArray array = json.optJSONArray("campaigns");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			Campaign campaign = (item != null) ? Campaign.parse(item) : null;
			if (campaign != null) {
				campaign.setAdListRef(json.optString("ref", null));
				list.campaigns.add(campaign);
			}
		}
		return list;
	}

	public List<Campaign> getCampaigns() { return campaigns; }
}
