/*
 * Keeps a JSON object's raw text and parsed form for lookups by key. fromJson returns null for
 * null input and throws JSONException on bad text. After clear, every getter returns false, null
 * or the default.
 */
package com.elderix.sdk.triggerresponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParams {
	private String json = null;
	private JSONObject params = null;
	
	public static ResponseParams fromJson(String json) throws JSONException {
		ResponseParams responseParams = null;
		if(json != null) {
			responseParams = new ResponseParams();
			responseParams.json = json;
			responseParams.params = new JSONObject(responseParams.json); 
		}
		return responseParams;
	}
	
	public boolean hasKey(String key) {
		return params != null && params.has(key);
	}
	
	public String getString(String key) {
		// A missing key gives an empty string, not null.
		return params != null ? params.optString(key) : null;
	}
	
	public int getInt(String key, int defVal) {
		return params != null ? params.optInt(key, defVal) : defVal;
	}
	
	public void clear() {
		json = null;
		params = null;
	}

	@Override
	public String toString() {
		return json != null ? json : "";
	}
}
