/*
 * A RelativeLayout for in-stream ads that forwards playback control and ad queries to an AdItem
 * delegate. The public constructor binds the delegate and attaches it to this view. Every later
 * call checks for a null delegate, returning false, 0 or null, or doing nothing.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.elderix.sdk.AdItem;

public class InstreamADView extends RelativeLayout {
	private AdItem delegate = null;
	
	protected InstreamADView() {
		super(null);
	}

	public InstreamADView(Context context, AdItem delegate) {
		super(context);
		this.delegate = delegate;
		// Unlike the other methods, this line does not check for null, so a null delegate here
		// throws a NullPointerException.
		delegate.attachTo(this);
	}
	
	public void start() {
		if (delegate != null) {
			delegate.start();
		}
	}
	
	public void pause() {
		if (delegate != null) {
			delegate.stop();
		}
	}
	
	public void resume() {
		if (delegate != null) {
			delegate.play();
		}
	}
	
	public void stop() {
		if (delegate != null) {
			// stop calls the delegate's stop and then its pause, in that order.
			delegate.stop();
			delegate.pause();
		}
	}
	
	public boolean isPlaying() {
		// Playing state is reported from the delegate's isEnabled value.
		return delegate != null ? delegate.isEnabled() : false;
	}
	
	public int getADID() {
		return delegate != null ? delegate.getAdId() : 0;
	}
	
	public AdModels.AdProps getProps() {
		return delegate != null ? delegate.getSource() : null;
	}
	
	public long getLeastUsedTime() {
		return delegate != null ? delegate.getTimestamp() : 0;
	}
	
	public String getKey() {
		return delegate != null ? delegate.getKey() : null;
	}
	
	public boolean isAllowed(String section, int index, int offset) {
		// The section, index and offset are passed unchanged to the delegate's matches. Without a
		// delegate the answer is false.
		return delegate != null ? delegate.matches(section, index, offset) : false;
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
}
