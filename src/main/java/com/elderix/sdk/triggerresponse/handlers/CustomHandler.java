/*
 * Handles a custom action whose value object can give a URL to open, a list of tracking URLs and a
 * flag to skip opening. attachHandler opens first, then dispatches tracking.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.log.StringUtil;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.ThirdPartyTracker;
import com.elderix.sdk.triggerresponse.TriggerContext;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomHandler extends TriggerResponse {
	public static final Parcelable.Creator<CustomHandler> CREATOR = new Parcelable.Creator<CustomHandler>() {
		@Override
		public CustomHandler createFromParcel(Parcel source) {
			return new CustomHandler(source);
		}

		@Override
		public CustomHandler[] newArray(int size) {
			return new CustomHandler[size];
		}
	};
	
	private JSONObject value = null;
	private String data = null;
	private String[] tracking = null;
	/**
	 * Opening is the default when value has no should_open.
	 */
	private boolean shouldOpen = true;
	
	public CustomHandler() {
		super();
	}

	public CustomHandler(Parcel source) {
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
			
		if(source.has("value")) {
			// getJSONObject throws when value is not an object, which makes the factory return
			// null.
			value = source.getJSONObject("value");
			if(value.has("data"))
				data = value.getString("data");
			if(value.has("tracking"))
				tracking = StringUtil.getStringArray(value, "tracking"); 
			if(value.has("should_open"))
				shouldOpen = value.getBoolean("should_open");
		}
		
		return true;
	}
	
	@Override
	public void attachHandler(TriggerContext context) {
		// The context is not released here, because the tracking flush started by dispatch keeps
		// using it in the background.
		if(context != null) {
			if(shouldOpen)
				openUrl(isInApp(), context.getContext(), context.getConfig(), data, context.getParams());
			if(tracking != null)
				ThirdPartyTracker.dispatch(context, tracking);
		}
	}
	
	@Override
	public String getUrlText() {
		// Reports the data URL, or an empty string when none was given.
		return data != null ? data : "";
	}
};
