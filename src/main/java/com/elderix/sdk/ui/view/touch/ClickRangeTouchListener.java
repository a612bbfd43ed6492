package com.elderix.sdk.ui.view.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a press from a drag: a touch that ends within range pixels of where it went down is a
 * click; one that moves farther is reported once as having left the range.
 */
public class ClickRangeTouchListener implements View.OnTouchListener {
	public interface ClickRangeListener {
		void onTouchDown(View v);

		void onTouchUp(View v);

		void onTouchCancel(View v);

		void onTouchOutside(View v);

		void onClick(View v);
	}

	private final int range;
	private ClickRangeListener listener;
	private float downX, downY;
	private boolean outside = false;

	public ClickRangeTouchListener(int range, ClickRangeListener listener) {
		this.range = range;
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (listener == null) return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			outside = false;
			listener.onTouchDown(v);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!outside && (Math.abs(event.getX() - downX) > range || Math.abs(event.getY() - downY) > range)) {
				outside = true;
				listener.onTouchOutside(v);
			}
			return true;
		case MotionEvent.ACTION_UP:
			listener.onTouchUp(v);
			if (!outside) listener.onClick(v);
			return true;
		case MotionEvent.ACTION_CANCEL:
			listener.onTouchCancel(v);
			return true;
		default:
			return false;
		}
	}

	public void release() {
		listener = null;
	}
}
