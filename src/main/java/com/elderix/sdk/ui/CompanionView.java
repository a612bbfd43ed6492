package com.elderix.sdk.ui;

import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ui.view.card.PlaybackListener;
import com.elderix.sdk.ui.view.card.ViewFactory;

/**
 * Follows a card's video: tells the listener when playback starts, at each quartile and at the
 * end, each once per play.
 */
public class CompanionView implements PlaybackListener {
	private final Campaign campaign;
	private final ViewFactory.AdEventListener listener;
	private SdkConfig2 config = null;
	private int durationMs = -1;
	private int quartile = 0;
	private boolean started = false;
	private boolean visible = false;

	private CompanionView(Campaign campaign, ViewFactory.AdEventListener listener) {
		this.campaign = campaign;
		this.listener = listener;
	}

	public static CompanionView create(Campaign campaign, ViewFactory.AdEventListener listener) {
		return new CompanionView(campaign, listener);
	}

	public void setConfig(SdkConfig2 config) { this.config = config; }
	public void setDuration(int durationMs) { this.durationMs = durationMs; }
	public void show() { visible = true; }
	public void hide() { visible = false; }

	public void start() {
		if (started) return;
		started = true;
		if (listener != null) listener.onPlaybackStart();
	}

	public void onVideoStart() {
		if (listener != null) listener.onVideoStart();
	}

	public void onVideoEnd() {
		if (listener != null) listener.onVideoEnd();
	}

	public void complete() {
		if (quartile >= 4) return;
		quartile = 4;
		if (listener != null) listener.onComplete();
	}

	public void reset() {
		started = false;
		quartile = 0;
	}

	@Override
	public void onProgress(int position) {
		if (durationMs <= 0 || listener == null) return;
		int reached = Math.min(3, position * 4 / durationMs);
		while (quartile < reached) {
			quartile++;
			if (quartile == 1) listener.onFirstQuartile();
			else if (quartile == 2) listener.onMidpoint();
			else listener.onThirdQuartile();
		}
	}

	@Override
	public void onStop() {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}
}
