package com.elderix.sdk.model;

/**
 * The stored state of one frequency cap of a campaign (a row of AD_FREQCAP).
 */
public class FreqCap {
	private final int unitId;
	private final int slidingWindow;
	private final long firstView;
	private final int impressions;

	public FreqCap(int unitId, int slidingWindow, long firstView, int impressions) {
		this.unitId = unitId;
		this.slidingWindow = slidingWindow;
		this.firstView = firstView;
		this.impressions = impressions;
	}

	public int getUnitId() { return unitId; }
	public long getFirstView() { return firstView; }
	public int getImpressions() { return impressions; }
	public int getSlidingWindow() { return slidingWindow; }
}
