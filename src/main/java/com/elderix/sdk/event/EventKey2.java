package com.elderix.sdk.event;

import java.util.Locale;

/**
 * Keys of event properties; the JSON key is the lower-cased constant name.
 */
public enum EventKey2 {
	AD_LIST_REF, APP_VERSION, BATTERY_LEVEL, BATTERY_STATUS, CARRIER, DEVICE_LEVEL, DEVICE_MODEL,
	DURATION, ELAPSED_TIME, IDFA, IMPRESSIONS, ITEM_ID, LATITUDE, LONGITUDE, MANUFACTURER,
	NO_RETARGETING, OS_TYPE, OS_VERSION, PROVIDER_ID, REMAINING_SPACE, REQUESTS, RESULTS, REUSE,
	SDK_VERSION, TOTAL_FILE_SIZE, USER_TAGS;

	public static String toKey(EventKey2 key) {
		return key.name().toLowerCase(Locale.ROOT);
	}

	public static String keyName(EventKey2 key) {
		return toKey(key);
	}
}
