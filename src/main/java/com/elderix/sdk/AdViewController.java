/*
 * Holds an ad's key, creation time, campaign, source, card view and mute flag, and exposes the
 * identifying values. It forwards background, colour and mute changes to the card when one is set,
 * and getAdId falls back to 0 when there is no campaign.
 */
package com.elderix.sdk;

import android.graphics.drawable.Drawable;

import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.torrobex.sdk.AdRequest;

public class AdViewController {

	private String 						key;
	private long						createdTime;
	private Campaign 					ad;
	private AdRequest.AdSource 			source;
	private BaseAdView 					view;
	private boolean 					muted;
	
	public int getAdId() {
		return (ad == null) ? 0 : ad.getAdId();
	}
	
	public AdRequest.AdSource getSource() {
		return source;
	}
	
	public long getCreatedTime() {
		return createdTime;
	}
	
	public String getKey() {
		return this.key;
	}
	
	public void setBackgroundColor(int color) {
		if (this.view != null)
			this.view.onBackgroundColor(color);
	}
	
	public void setBackground(Drawable background) {
		if (this.view != null)
			this.view.onBackground(background);
	}
	
	public void setForegroundColor(int color) {
		if (this.view != null)
			this.view.onOrientationChanged(color);
	}
	
	/**
	 * The flag is stored even when there is no card, and it reaches the card through
	 * onWindowFocus.
	 */
	public void setMuted(boolean flag) {
		this.muted = flag;
		if (this.view != null)
			this.view.onWindowFocus(muted);
	}
}
