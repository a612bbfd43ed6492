package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;

/**
 * Builds the card of one creative type.
 */
public interface ViewFactory {
	/** What a card tells its host. */
	interface AdEventListener {
		void onStart();
		void onProgress(int current, int total);
		void onStop();
		void onClick();
		void onMute();
		void onUnmute();
		void onReplay();
		void onPause();
		void onResume();
		void onClose();
		void onPlaybackStart();
		void onFirstQuartile();
		void onMidpoint();
		void onThirdQuartile();
		void onComplete();
		void onVideoStart();
		void onVideoEnd();
		void onRewind();
	}

	BaseAdView create(Context context, AdFormat adFormat, Campaign campaign, AdEventListener listener);
}
