package com.elderix.sdk.event;

import java.util.Locale;

/**
 * Ad and app event types. Bundles carry the ordinal, so the order is part of the format; the
 * event name is the lower-cased constant name.
 */
public enum AdEventType {
	UNKNOWN, IMPRESSION, CLICK, CLICK_TRACKING, START, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE,
	COMPLETE, MUTE, UNMUTE, REPLAY, REWIND, CLOSE, OPEN, REGISTER, UPGRADE, FETCH, REMOVE,
	AD_REQUEST, BACKGROUND_FETCH, VIDEO_VIEW, SKIP;

	public static String toEventName(AdEventType type) {
		return type.name().toLowerCase(Locale.ROOT);
	}

	public static String getName(AdEventType type) {
		return toEventName(type);
	}

	/** UNKNOWN for a name no type has. */
	public static AdEventType fromName(String name) {
		for (AdEventType type : values()) {
			if (toEventName(type).equals(name)) return type;
		}
		return UNKNOWN;
	}
}
