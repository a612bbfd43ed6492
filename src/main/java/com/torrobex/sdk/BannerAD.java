/*
 * A RelativeLayout for a banner ad that keeps one listener and fires its onReady callback at once
 * if a campaign configuration is already present.
 */
package com.torrobex.sdk;

import android.widget.RelativeLayout;

import com.elderix.sdk.model.Campaign;

public class BannerAD extends RelativeLayout {
	private Campaign adConfig = null;
	private AdListener listener = null;
	
	protected BannerAD() {
		super(null);
	}

	public interface AdListener {
		public void onReady();
	}
	
	public void setAdListener(AdListener listener) {
		this.listener = listener;
		// If adConfig is already set when the listener is registered, onReady fires immediately
		// instead of waiting.
		if (this.adConfig != null) {
			this.listener.onReady();
		}
	}
}
