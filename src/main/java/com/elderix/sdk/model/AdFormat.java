package com.elderix.sdk.model;

/**
 * Where a card is shown: a plain ad view or a native ad.
 */
public enum AdFormat {
	UNKNOWN, VIEW, NATIVE
}
