/*
 * Tracker for a card-style ad: play, stop and destroy drive the wrapped card, and each call logs
 * with this tracker's state prefix.
 */
package com.elderix.sdk;

import android.os.Build;
import android.widget.RelativeLayout;

import com.elderix.sdk.log.Logger;
import com.elderix.sdk.ui.view.card.BaseAdView;

public class DisplayAd extends AdTracker {
	private boolean playing;

	private BaseAdView view;

	/** The ad of a card laid into its container. */
	public DisplayAd(BaseAdView view) {
		this.view = view;
	}

	public void play() {
		Logger.logWithTag("DISPLAY_AD", this + "play");
		if (this.view != null) {
			// isHardwareAccelerated exists only from API level 11, so older devices skip this log
			// line.
			if (Build.VERSION.SDK_INT >= 11) {
				Logger.logWithTag("DISPLAY_AD", this + "play, hardware acceleration: " + String.valueOf(this.view.getContentView().isHardwareAccelerated()));
			}
			this.playing = true;
			this.view.tryPause();
			this.view.markShown();
		}
	}
	
	public void stop() {
		Logger.logWithTag("DISPLAY_AD", this + "stop");
		if (this.view != null) {
			this.view.tryResume();
			this.view.markHidden();
		}
	}
	
	public void destroy() {
		// Any exception during teardown is swallowed, yet context is cleared afterwards in every
		// case; ready drops to false only when a card existed.
		try {
			this.destroyed = true;
			if (this.view != null) {
				this.view.tryResume();
				if (this.view.getContentView() != null)
					((RelativeLayout) this.view.getContentView()).removeAllViews();
				this.view.release();
				this.ready = false;
			}
		} catch (Exception e) {}
		this.context = null;
		
		Logger.logWithTag("DISPLAY_AD", this + "destroy");
	}
	
	
}
