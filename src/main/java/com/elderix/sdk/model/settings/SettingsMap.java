/*
 * Parses a settings JSON object into a sparse array indexed by SettingType ordinal, and reads
 * values back by type. The engage area is stored as an EngageArea, shuffle as a Boolean, and every
 * other key, INVALID ones included, as a Double; a value of the wrong JSON type throws and makes
 * fromJson return null.
 */
package com.elderix.sdk.model.settings;

import android.util.SparseArray;

import com.elderix.sdk.log.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class SettingsMap extends SparseArray<Object> {	
	public static SettingsMap fromJson(JSONObject jsonObject) {
		SettingsMap settingsMap = null;
		try {
			settingsMap = new SettingsMap();			
            Iterator<String> keysIter = jsonObject.keys();
            while(keysIter.hasNext()) {
                String key = keysIter.next();
                SettingType settingType = SettingType.fromName(key);
                if (settingType == SettingType.ENGAGE_AREA) {
                	// Keys that map to the same type, such as "speed" and "SPEED", share one slot,
                	// so the later one in iteration order replaces the earlier.
                	settingsMap.putValue(settingType, EngageArea.fromJson(jsonObject.getJSONObject(key)));
                } else if (settingType == SettingType.SHUFFLE) {
                    settingsMap.putValue(settingType, jsonObject.getBoolean(key));
                }else {
                	settingsMap.putValue(settingType, jsonObject.getDouble(key));
                }
            }
		} catch (Exception e) {
			Logger.exception(e);
			settingsMap = null;
		}
		return settingsMap;
	}
	
	private void putValue(SettingType settingType, Object value) {
		this.put(settingType.ordinal(), value);
	}
	
	public boolean hasValue(SettingType settingType) {
		return (this.get(settingType.ordinal()) != null);
	}
	
	/** A setting is on when it is given and is not false. */
	public boolean isEnabled(SettingType settingType) {
		// A stored Double counts as enabled, even 0.0, since only Boolean.FALSE is treated as off.
		return hasValue(settingType) && !Boolean.FALSE.equals(this.get(settingType.ordinal()));
	}
	
	public double getDouble(SettingType settingType) {
		Object value = this.get(settingType.ordinal());
        // Gives 0 both for a missing setting and for one stored as another type, such as shuffle.
        return (value != null && value instanceof Double) ? ((Double) value).doubleValue() : 0;
	}

    public boolean getBoolean(SettingType settingType) {
        Object value = this.get(settingType.ordinal());
        return (value != null && value instanceof Boolean) ? ((Boolean) value).booleanValue() : false;
    }

	public EngageArea getEngageArea() {
		Object value = this.get(SettingType.ENGAGE_AREA.ordinal());
		return (value != null ? (EngageArea) value : null);
	}
}
