/*
 * Opens the URL given as the action's value, in app or not according to the inherited flag, and
 * frees the context right after. It parcels itself through the inherited JSON form.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectHandler extends TriggerResponse {
	public static final Parcelable.Creator<RedirectHandler> CREATOR = new Parcelable.Creator<RedirectHandler>() {
		@Override
		public RedirectHandler createFromParcel(Parcel source) {
			return new RedirectHandler(source);
		}

		@Override
		public RedirectHandler[] newArray(int size) {
			return new RedirectHandler[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeJsonToParcel(dest);
	}
	
	public RedirectHandler() {
		super();
	}
	
	public RedirectHandler(Parcel source) {
		super();
		readJsonFromParcel(source);
	}

	@Override
	public boolean parseJson(JSONObject source) throws JSONException {
		if(super.parseJson(source) == false)
			return false;

		// A missing value key leaves url unchanged from the base parse.
		if(source.has("value"))
			url = source.optString("value");
		
		return true;
	}

	@Override
	public void attachHandler(TriggerContext context) {
		// The context is read for the open before release clears it; swapping these two lines
		// would fail on a released context.
		openUrl(isInApp(), context.getContext(), context.getConfig(), url, context.getParams());
		context.release();
	}
};
