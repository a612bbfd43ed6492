/*
 * Handles actions with no behaviour of their own. It parcels itself through the inherited JSON
 * form and, when attached, only releases the context.
 */
package com.elderix.sdk.triggerresponse.handlers;

import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.TriggerContext;

public class CommonHandler extends TriggerResponse {
	public static final Parcelable.Creator<CommonHandler> CREATOR = new Parcelable.Creator<CommonHandler>() {
		@Override
		public CommonHandler createFromParcel(Parcel source) {
			return new CommonHandler(source);
		}

		@Override
		public CommonHandler[] newArray(int size) {
			return new CommonHandler[size];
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
	
	public CommonHandler() {
		super();
	}
	
	/**
	 * Sets the inherited action, url and in-app fields directly, without going through parseJson.
	 */
	public CommonHandler(String action, String url, boolean inapp) {
		super();
		this.action = action;
		this.url = url;
		this.inApp = inapp;
	}
	
	public CommonHandler(Parcel source) {
		super();
		readJsonFromParcel(source);
	}
	
	@Override
	public void attachHandler(TriggerContext context) {
		// There is nothing to open or track, so the context is freed at once.
		context.release();
	}
};
