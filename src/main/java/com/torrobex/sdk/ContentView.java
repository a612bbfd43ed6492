/*
 * A RelativeLayout that forwards its ad getters and background setters to an AdViewController
 * delegate. With no delegate, getADID and getLeastUsedTime return 0, getProps and getKey return
 * null, and every setter does nothing.
 */
package com.torrobex.sdk;

import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.elderix.sdk.AdViewController;

public class ContentView extends RelativeLayout {
	private AdViewController delegate = null;
	
	protected ContentView() {
		super(null);
	}
	
	public int getADID() {
		return delegate == null ? 0 : delegate.getAdId();
	}
	
	public AdModels.AdProps getProps() {
		return delegate == null ? null : delegate.getSource();
	}
	
	public long getLeastUsedTime() {
		return delegate == null ? 0 : delegate.getCreatedTime();
	}
	
	public String getKey() {
		return delegate == null ? null : delegate.getKey();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		if (delegate != null) {
			delegate.setBackgroundColor(color);
		}
	}
	
	@Override
	public void setBackground(Drawable background) {
	}
	
	@Override
	public void setBackgroundDrawable(Drawable background) {
		if (delegate != null) {
			delegate.setBackground(background);
		}
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		if (delegate != null) {
			delegate.setForegroundColor(resid);
		}
	}
	
	public void setIsVideoAutoRepeat(boolean auto) {
		if (delegate != null) {
			delegate.setMuted(auto);
		}
	}
}
