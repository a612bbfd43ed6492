package com.elderix.sdk.ui.view.dismiss;

import android.os.SystemClock;

import com.elderix.sdk.ui.view.card.PlaybackListener;
import com.elderix.sdk.ui.view.card.ViewFactory;

/**
 * Closes a card once it has been on screen for its dismiss time. The card reports progress while
 * it shows; time spent paused or stopped does not count.
 */
public class DismissHandler implements PlaybackListener {
	private final long dismissTime;
	private final ViewFactory.AdEventListener listener;
	private long shownMillis = 0;
	private long lastTick = -1;
	private boolean fired = false;

	private DismissHandler(long dismissTime, ViewFactory.AdEventListener listener) {
		this.dismissTime = dismissTime;
		this.listener = listener;
	}

	public static PlaybackListener create(long dismissTime, ViewFactory.AdEventListener listener) {
		return new DismissHandler(dismissTime, listener);
	}

	@Override
	public void onProgress(int position) {
		long now = SystemClock.elapsedRealtime();
		if (lastTick >= 0) shownMillis += now - lastTick;
		lastTick = now;
		if (!fired && shownMillis >= dismissTime) {
			fired = true;
			if (listener != null) listener.onClose();
		}
	}

	@Override
	public void onStop() { lastTick = -1; }

	@Override
	public void onPause() { lastTick = -1; }

	@Override
	public void onResume() { lastTick = SystemClock.elapsedRealtime(); }
}
