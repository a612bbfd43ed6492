/*
 * Opens an install target. A value containing an http or https URL is opened as given; anything
 * else is treated as a package id and wrapped in a market details link.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.log.StringUtil;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerContext;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallHandler extends TriggerResponse {
	public static final Parcelable.Creator<InstallHandler> CREATOR = new Parcelable.Creator<InstallHandler>() {
		@Override
		public InstallHandler createFromParcel(Parcel source) {
			return new InstallHandler(source);
		}

		@Override
		public InstallHandler[] newArray(int size) {
			return new InstallHandler[size];
		}
	};

	private boolean isDirectUrl = false;

	public InstallHandler() {
		super();
	}

	public InstallHandler(Parcel source) {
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
			url = source.getString("value");
			// The scheme may appear anywhere in the text, not only at the start; a blank value
			// keeps isDirectUrl false.
			if(StringUtil.isBlank(url) == false)
				isDirectUrl = (url.indexOf("http://") != -1 || url.indexOf("https://") != -1) ? true : false;
		}
		
		return true;
	}

	@Override
	public void attachHandler(TriggerContext context) {
		if(isDirectUrl)
			openUrl(isInApp(), context.getContext(), context.getConfig(), url, context.getParams());
		else {
			String marketUrl = String.format("market://details?id=%s", url);
			openUrl(isInApp(), context.getContext(), context.getConfig(), marketUrl, context.getParams());
		}
		// Released only after openUrl, whose arguments are read from the context.
		context.release();
	}
};
