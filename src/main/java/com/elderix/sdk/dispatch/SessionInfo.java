/*
 * Read-only view of a session: version, tracking, debug, tag-segment, audience and geo state,
 * identifiers, location, timestamp, retries and tags, plus a JSON form.
 */
package com.elderix.sdk.dispatch;

import java.util.List;

import org.json.JSONObject;

public interface SessionInfo {
	int getVersion();
	JSONObject toJson();

	boolean isTrackingAllowed();

	boolean isDebug();

	int getTagSegState();

	boolean isAudienceReady();

	String getIdfa();
	String getAndroidId();
	int getGeoState();
	String getCountry();
	String getRegion();
	long getTimestamp();
	int getRetryCount();
	List<String> getTags();
}
