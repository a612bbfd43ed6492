/*
 * Handles a tracking-only action. On attach, the value array of URLs is passed to
 * ThirdPartyTracker, nothing is opened, and the context is left unreleased for the background
 * flush.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.log.StringUtil;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.ThirdPartyTracker;
import com.elderix.sdk.triggerresponse.TriggerContext;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyTrackingHanlder extends TriggerResponse {
	public static final Parcelable.Creator<ThirdPartyTrackingHanlder> CREATOR = new Parcelable.Creator<ThirdPartyTrackingHanlder>() {
		@Override
		public ThirdPartyTrackingHanlder createFromParcel(Parcel source) {
			return new ThirdPartyTrackingHanlder(source);
		}

		@Override
		public ThirdPartyTrackingHanlder[] newArray(int size) {
			return new ThirdPartyTrackingHanlder[size];
		}
	};

	/**
	 * Stays null when the action has no value key.
	 */
	private String[] urls = null;

	public ThirdPartyTrackingHanlder() {
		super();
	}
	
	public ThirdPartyTrackingHanlder(Parcel source) {
		super();
		readJsonFromParcel(source);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeJsonToParcel(dest);
	}
	
	@Override
	public boolean parseJson(JSONObject source) throws JSONException {
		if(super.parseJson(source) == false)
			return false;

		if(source.has("value"))
			urls = StringUtil.getStringArray(source, "value");
		
		return true;
	}

	@Override
	public String getUrl() {
		// Shows the URL list as text, for example [a, b]; a list that was never parsed gives the
		// string null.
		return Arrays.toString(urls);
	}
	
	@Override
	public void attachHandler(TriggerContext context) {
		// A null context or an empty or absent list makes attach a no-op.
		if(context != null && urls != null && urls.length != 0)
			ThirdPartyTracker.dispatch(context, urls);
	}
};
