package com.elderix.sdk.ui;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which campaigns have an overlay on screen in this session; reset clears them when the
 * session ends.
 */
public class OverlayView2 {
	private static final Set<String> shown = new HashSet<String>();

	public static synchronized void markShown(String campaignId) {
		shown.add(campaignId);
	}

	public static synchronized boolean isShown(String campaignId) {
		return shown.contains(campaignId);
	}

	public static synchronized void reset() {
		shown.clear();
	}
}
