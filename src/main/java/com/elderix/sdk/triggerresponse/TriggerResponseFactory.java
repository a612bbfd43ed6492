/*
 * Builds the handler for an action JSON object by its action name, or a plain handler for an ad
 * event. A null result means the JSON was rejected or failed to parse.
 */
package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.triggerresponse.handlers.CommonHandler;
import com.elderix.sdk.triggerresponse.handlers.CustomHandler;
import com.elderix.sdk.triggerresponse.handlers.InstallHandler;
import com.elderix.sdk.triggerresponse.handlers.RedirectHandler;
import com.elderix.sdk.triggerresponse.handlers.ThirdPartyTrackingHanlder;

import java.util.Locale;

import org.json.JSONObject;

public class TriggerResponseFactory {
	public static TriggerResponse fromCommon(AdEventType eventType, boolean isInApp) {
		String eventName = AdEventType.getName(eventType);
		// The event name serves as both the action and the url.
		return new CommonHandler(eventName, eventName, isInApp);
	}
	
	public static TriggerResponse parse(boolean isInApp, JSONObject actionJson) {
		TriggerResponse trigger = null;
		try {
			// Locale.US keeps the upper-casing independent of the device locale, so redirect
			// matches REDIRECT.
			String action = actionJson.optString("action", "").toUpperCase(Locale.US);
			
			// A missing or unknown action falls back to CommonHandler.
			if(action.equals("REDIRECT")) {
				trigger = new RedirectHandler();
			} else if(action.equals("INSTALL")) {
				trigger = new InstallHandler();
			} else if(action.equals("TRACKING")) {
				trigger = new ThirdPartyTrackingHanlder();
			} else if(action.equals("CUSTOM")) {
				trigger = new CustomHandler();
			} else
				trigger = new CommonHandler();
			
			if(trigger != null) {
				if(trigger.parseJson(actionJson) == false)
					trigger = null;
			}
		} catch (Exception e) {
			// Any exception, including one from a null actionJson, yields null rather than a
			// half-built handler.
			trigger = null;
			Logger.exception(e);
		}
		return trigger;
	}
}
