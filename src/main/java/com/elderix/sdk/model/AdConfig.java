package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The placement hierarchy (.ph_cfg): {"updated": time, "placements": [...]}.
 */
public class AdConfig {
	private long updatedTime;
	private final List<Placement> placements = new ArrayList<Placement>();

	public static AdConfig parse(JSONObject json) {
		AdConfig config = new AdConfig();
		config.fromJson(json);
		return config;
	}

	public void fromJson(JSONObject json) {
		this.updatedTime = json.optLong("updated", 0);
		this.placements.clear();
		JSONArray array = json.optJSONArray("placements");
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) placements.add(new Placement(array.optJSONObject(i)));
		}
	}

	public long getUpdatedTime() { return updatedTime; }
	public List<Placement> getPlacements() { return placements; }

	/** The placement with this id or name, or null. */
	public Placement getPlacement(String idOrName) {
		for (Placement placement : placements) {
			if (idOrName != null && (idOrName.equals(placement.getId()) || idOrName.equals(placement.getName()))) {
				return placement;
			}
		}
		return null;
	}
}
