package com.elderix.sdk.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The stored request (impression) counts by placement group.
 */
public class RequestHistory {
	private final Map<String, Integer> counts;

	public RequestHistory(Map<String, Integer> counts) {
		this.counts = new HashMap<String, Integer>(counts);
	}

	public static JSONObject toJson(RequestHistory history) {
		return new JSONObject(history.counts);
	}
}
