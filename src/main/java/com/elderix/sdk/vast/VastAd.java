/*
 * Collects the data parsed from one or more VAST documents and turns it into JSON. The parser
 * fills the public fields and calls addTracker as it walks the XML. toJson is called once parsing
 * ends. It groups trackers by name, falls back to the ad id when there is no creative id, and
 * turns a percent skip offset into milliseconds.
 */
package com.elderix.sdk.vast;

import com.elderix.sdk.log.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VastAd {
	/**
	 * Set by the parser when an Ad holds a Wrapper. It tells the loader to fetch vastAdTagUri
	 * next.
	 */
	public boolean isWrapper = false;
	public String adSystem;
	public String adTitle;
	public String adId;
	public String creativeId;
	public long duration;
	public boolean hasLinear;
	/**
	 * Holds either a percentage or milliseconds, as skipOffsetIsPercent says. toJson outputs
	 * milliseconds.
	 */
	public long skipOffset;
	public boolean skipOffsetIsPercent;
	public List<Tracker> trackers = new LinkedList<Tracker>();

	public String redirectUrl;
	public String vastAdTagUri = null;

	public List<MediaFile> mediaFiles = new LinkedList<MediaFile>();

	public void addTracker(Tracker tracker) {
		this.trackers.add(tracker);
	}

	public JSONObject toJson() {
		try {
			JSONObject o = new JSONObject();
			if (this.adSystem != null) {
				o.put("ad_system", this.adSystem);
			}
			if (this.adTitle != null) {
				o.put("ad_title", this.adTitle);
			}
			if (this.adId != null) {
				o.put("ad_id", this.adId);
			}
			if (this.redirectUrl != null) {
				o.put("redirect_url", this.redirectUrl);
			}
			// Groups values by tracker name: two impression trackers with URLs u1 and u2 give
			// {"impression":[u1,u2]}. The key is left out when there are no trackers.
			JSONObject oTrackers = new JSONObject();
			for (Tracker tracker : this.trackers) {
				if (oTrackers.has(tracker.name) == false) {
					oTrackers.put(tracker.name, new JSONArray());
				}
				oTrackers.getJSONArray(tracker.name).put(tracker.value);
			}
			if (this.trackers.size() > 0) {
				o.put("trackers", oTrackers);
			}

			JSONObject oCreative = new JSONObject();
			if (this.creativeId != null) {
				oCreative.put("id", this.creativeId);
			} else {
				oCreative.put("id", this.adId);
			}
			oCreative.put("duration", duration);
			if (this.hasLinear) {
				long skipOffsetMs = this.skipOffset;
				if (skipOffsetIsPercent) {
					// A percent offset becomes milliseconds of the duration, e.g. 25 percent of
					// 20000 ms gives 5000. skipOffset itself keeps the percent value.
					skipOffsetMs = (long) ((float) this.duration * this.skipOffset / 100.0F);
				}
				oCreative.put("skip_offset", skipOffsetMs);
			}
			JSONArray binAssets = new JSONArray();
			for (MediaFile mediaFile : this.mediaFiles) {
				JSONObject binJsonObj = new JSONObject();
				binJsonObj.put("type", mediaFile.type);
				binJsonObj.put("bitrate", mediaFile.bitrate);
				binJsonObj.put("width", mediaFile.width);
				binJsonObj.put("height", mediaFile.height);
				binJsonObj.put("url", mediaFile.url);
				binAssets.put(binJsonObj);
			}
			oCreative.put("assets", binAssets);

			o.put("creative", oCreative);

			return o;
		} catch (Exception e) {
			Logger.exception(e);
		}

		// Reached only when building the JSON threw, so callers then receive null.
		return null;
	}
}
