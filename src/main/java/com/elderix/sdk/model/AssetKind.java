package com.elderix.sdk.model;

/**
 * How a placement takes its ads: one at a time, or as a stream that also takes CPH campaigns.
 */
public enum AssetKind {
	SINGLE, STREAM
}
