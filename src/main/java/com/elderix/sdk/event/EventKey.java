/*
 * Top-level event field names; toKey lowercases with Locale.ROOT, so DEVICE_ID always becomes
 * "device_id".
 */
package com.elderix.sdk.event;

import java.util.Locale;

public enum EventKey {
	TYPE, 
	CAT, 
	VERSION,
	TIME,
	DEVICE_ID, 
	NT,
	DEBUG,
	DEBUG_DATA,
	PROPS,
	GEO_ID,
	CRYSTAL_ID,
	APP_VERSION,
	SDK_VERSION;
	
	public static String toKey(EventKey key) {
		return key.toString().toLowerCase(Locale.ROOT);
	}
}
