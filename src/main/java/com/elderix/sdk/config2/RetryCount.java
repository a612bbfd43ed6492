package com.elderix.sdk.config2;

import org.json.JSONObject;

/**
 * Retry and lifetime settings: third-party pixel retries and timeout, and the creative cache TTL.
 */
public class RetryCount {
	private final JSONObject json;

	public RetryCount(JSONObject json) {
		this.json = json;
	}

	public int getThirdPartyTrackingRetryCount() { return json.optInt("tracking_retry", 3); }
	public int getThirdPartyTrackingTimeout() { return json.optInt("tracking_timeout", 10000); }
	public long getCacheTtl() { return json.optLong("cache_ttl", 6 * 60 * 60 * 1000L); }
}
