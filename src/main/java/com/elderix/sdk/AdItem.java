/*
 * Wraps one loaded ad together with its request key, creation timestamp, source and card view, and
 * forwards lifecycle and styling calls to that card. Every forwarding method does nothing when the
 * view is null, and the ad-based getters fall back to false or 0 when the campaign is null.
 */
package com.elderix.sdk;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.creative.CreativeType;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.torrobex.sdk.AdRequest;

public class AdItem {
	private String 						key;
	private long 						timestamp;
	private Campaign 					ad;
	private AdRequest.AdSource 			source;
	private BaseAdView 					view;

	public AdItem(String key, long timestamp, Campaign ad, AdRequest.AdSource source, BaseAdView view) {
		this.key = key;
		this.timestamp = timestamp;
		this.ad = ad;
		this.source = source;
		this.view = view;
	}
	
	/** Lays the card into the container. */
	public void attachTo(RelativeLayout container) {
		if (this.view != null)
			view.attachTo(container);
	}
	
	public void stop() {
		if (this.view != null)
			view.tryResume();
	}
	
	public void start() {
		if (this.view != null)
			view.tryPause();
	}
	
	public void play() {
		if (this.view != null)
			view.markShown();
	}
	
	public void pause() {
		if (this.view != null)
			view.markHidden();
	}
	
	/**
	 * True only for a campaign whose creative type CreativeType.isVideo accepts, and false when
	 * there is no campaign.
	 */
	public boolean isEnabled() {
		return (ad == null) ? false : CreativeType.isVideo(ad.getCreativeType());
	}
	
	public int getAdId() {
		return (ad == null) ? 0 : ad.getAdId();
	}
	
	public AdRequest.AdSource getSource() {
		return source;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getKey() {
		return key;
	}
	
	/**
	 * Both the key argument and source must be non-null, and the source oid must lie in the
	 * inclusive range: with expOid 3 and oid 5, oids 3, 4 and 5 match and 6 does not.
	 */
	public boolean matches(String key, int expOid, int oid) {
		int tempOid = source.getOid(); 
		return (key.equals(this.key) && tempOid >= expOid && tempOid <= oid) ? true : false;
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
}
