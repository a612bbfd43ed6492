package com.elderix.sdk.ui;

import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ui.view.card.PlaybackListener;
import com.elderix.sdk.ui.view.card.ViewFactory;

/**
 * The overlay of a card's video: shown while the video plays, and it tells the listener when
 * the video starts and ends. The campaign's overlay counts as shown for this session.
 */
public class OverlayView implements PlaybackListener {
	private final Campaign campaign;
	private final ViewFactory.AdEventListener listener;
	private boolean started = false;
	private boolean visible = false;

	private OverlayView(Campaign campaign, ViewFactory.AdEventListener listener) {
		this.campaign = campaign;
		this.listener = listener;
	}

	public static OverlayView create(Campaign campaign, ViewFactory.AdEventListener listener) {
		return new OverlayView(campaign, listener);
	}

	public void start() {
		started = true;
		if (campaign != null) OverlayView2.markShown(campaign.getCampaignId());
	}

	public void show() { visible = true; }
	public void hide() { visible = false; }
	public void reset() { started = false; }

	public void onVideoStart() {
		if (listener != null) listener.onVideoStart();
	}

	public void onVideoEnd() {
		if (listener != null) listener.onVideoEnd();
	}

	@Override
	public void onProgress(int position) {}

	@Override
	public void onStop() {}

	@Override
	public void onPause() {}

	@Override
	public void onResume() {}
}
