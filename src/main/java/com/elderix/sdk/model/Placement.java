package com.elderix.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A placement, or a placement group naming the placements it takes: {"id", "name", "tag",
 * "kind", "placements": [names]}.
 */
public class Placement {
	private final JSONObject json;

	public Placement(JSONObject json) {
		this.json = json;
	}

	public String getId() { return json.optString("id", null); }
	public String getPlacementId() { return getId(); }
	public String getName() { return json.optString("name", null); }
	public String getTag() { return json.optString("tag", null); }
	public JSONObject getValue() { return json; }

	public AssetKind getAssetKind() {
		return "STREAM".equals(json.optString("kind")) ? AssetKind.STREAM : AssetKind.SINGLE;
	}

	public boolean accepts(String placementName) {
		JSONArray names = json.optJSONArray("placements");
		for (int i = 0; names != null && i < names.length(); i++) {
			if (names.optString(i).equals(placementName)) return true;
		}
		return false;
	}
}
