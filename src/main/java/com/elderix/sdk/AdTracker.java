/*
 * Base for ads that report playback and click events. Each track method runs through trackEvent
 * and trackEventAt into dispatchEvent, which records in firedEvents whether that event type is new
 * and passes that flag, the ad, the placement and the ad type to the shared reporter. firedEvents,
 * reporter and ad are not set here, so a subclass or its owner must fill them before any event is
 * tracked. toString builds the prefix used in log lines.
 */
package com.elderix.sdk;

import android.content.Context;
import android.graphics.Rect;

import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.model.Campaign;

import java.util.Set;

public abstract class AdTracker {
	
	protected Set<AdEventType> firedEvents;
	protected int processId;
	protected int index;
	protected int layer;
	
	protected SdkManager reporter;
	protected String key;
	protected String placement;
	protected String adType;
	protected Campaign ad;
	protected Context context;
	protected boolean fullScreen;
	protected Rect visibleArea;
	
	protected boolean ready;
	protected boolean destroyed;

	/**
	 * Each bracket holds one value, and C is true when no context is held; because isViewable is
	 * queried, reporter must be set whenever ad is.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("pid[").append(processId).append("]");
		sb.append("tid[").append(Thread.currentThread().getId()).append("]");
		sb.append("Key[").append(key).append("]");
		sb.append("Aid[").append(getAdId()).append("]");
		sb.append("V[").append(isViewable()).append("]");
		sb.append("T[").append(adType).append("]");
		sb.append("F[").append(fullScreen).append("]");
		sb.append("D[").append(destroyed).append("]");
		sb.append("L[").append(layer).append("]");
		sb.append("P[").append(placement).append("]");
		sb.append("C[").append(context == null).append("]");
		sb.append("R[").append(ready).append("]");
		sb.append("=> ");
		return sb.toString();
	}
	
	/**
	 * Return the visibility information of corresponding view.
	 */
	public boolean isViewable() {
		// False without an ad; otherwise the reporter decides from the placement and the ad's
		// viewability key.
		return (ad == null) ? false : reporter.isViewable(placement, ad.getViewabilityKey());
	}
	
	public int getAdId() {
		return (ad == null) ? 0 : ad.getAdId();
	}
	
	/**
	 * A click sends two events, CLICK_TRACKING first and then CLICK, and each gets its own
	 * first-time flag.
	 */
	protected void trackClick() {
		trackEvent(AdEventType.CLICK_TRACKING);
		trackEvent(AdEventType.CLICK);
	}
	protected void trackImpression() {
		trackEvent(AdEventType.IMPRESSION);
	}
	/**
	 * No event is sent for a stop.
	 */
	protected void trackStop() {
	}
	protected void trackMute() {
		trackEvent(AdEventType.MUTE);
	}
	protected void trackUnmute() {
		trackEvent(AdEventType.UNMUTE);
	}
	protected void trackStart() {
		trackEvent(AdEventType.START);
	}
	protected void trackReplay() {
		trackEvent(AdEventType.REPLAY);
	}
	protected void trackRewind() {
		trackEvent(AdEventType.REWIND);
	}
	protected void trackFirstQuartile() {
		trackEvent(AdEventType.FIRST_QUARTILE);
	}
	protected void trackMidpoint() {
		trackEvent(AdEventType.MIDPOINT);
	}
	protected void trackThirdQuartile() {
		trackEvent(AdEventType.THIRD_QUARTILE);
	}
	protected void trackComplete() {
		trackEvent(AdEventType.COMPLETE);
	}

	private void trackEvent(AdEventType type) {
		trackEventAt(type, index);
	}
	
	/**
	 * Every event is dispatched with the wildcard key.
	 */
	private void trackEventAt(AdEventType type, int sequence) {
		dispatchEvent("*" /*key*/, type, sequence);
	}
	
	/**
	 * Records whether the event fires for the first time and reports it.
	 * @param key
	 * @param type
	 * @param seq
	 */
	private void dispatchEvent(String key, AdEventType type, int seq) {
		/* determine whether the event fires for the first time */
		boolean firedFirstTime = firedEvents.contains(type) ? false : true;
		// Only the first dispatch of a type adds it, so the first IMPRESSION is reported with true
		// and every later one with false.
		if (firedFirstTime)
			firedEvents.add(type);
		
		/* dispatch event to core reporter */
		reporter.trackEvent(ad.getAdId(), index, placement, adType, key, adType, type, firedFirstTime, ad);
	}
}
