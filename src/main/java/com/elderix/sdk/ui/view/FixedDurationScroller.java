/*
 * A Scroller whose scrolls always run for mDuration milliseconds, 5000 unless setDuration changes
 * it, whatever duration the caller asks for. Flings are left to the base class.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
	private int mDuration = 5000;

	public FixedDurationScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX,
	                        int startY,
	                        int dx,
	                        int dy,
	                        int duration) {
		// The caller's duration is dropped in favour of mDuration.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX,
	                        int startY,
	                        int dx,
	                        int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
