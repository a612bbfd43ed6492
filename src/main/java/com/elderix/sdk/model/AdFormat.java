package com.elderix.sdk.model;

/**
 * Where a card is shown: a plain ad view, a native ad, a full-screen splash or a multi-offer
 * list.
 */
public enum AdFormat {
	UNKNOWN, VIEW, NATIVE, SPLASH, MULTIOFFER
}
