/*
 * Names the known settings and maps a JSON key to one of them, ignoring case.
 */
package com.elderix.sdk.model.settings;

import com.elderix.sdk.log.Logger;

import java.util.Locale;

public enum SettingType {
	INVALID,
	DISPLAY_TIME,
	TRANSITION_TIME,
	SPEED,
	SHUFFLE,
	PRESENTATION_TIME1,
	PRESENTATION_TIME2,
	PRESENTATION_TIME3,
	ENGAGE_AREA,
	DISMISS_TIME,
	;
	
	public static SettingType fromName(String value) {
		// Any failure, such as an unknown or null name, gives INVALID instead of an exception.
		SettingType settingType = INVALID;
		try {
			settingType = valueOf(value.toUpperCase(Locale.US));
		} catch (Exception e) {
			Logger.exception(e);
			settingType = INVALID;
		}
		
		return settingType;
	}
}
