/*
 * Ties an ad SDK session and an optional ad view to the lifecycle of the lock base activity.
 * onCreate starts the SDK and restores a flag saying whether an ad view existed. onStart and
 * onResume open the SDK session, and onPause and onStop close it. The started and stopped flags
 * make sure each SDK resume or pause call runs once per transition. onDestroy stops and drops the
 * ad view before releaseAdView clears the creation flags.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.os.Bundle;

import com.bribetix.scene.frame.patternphoto.preferences.VunglePreferences;

public class AdActivity extends BaseLockActivity {

	protected VunglePreferences prefs;
	protected boolean started = false;
	protected boolean stopped = false;
	protected com.torrobex.sdk.AdViewHandle adView = null;
	private boolean adCreated = false;
	private boolean hasAd = false;
	protected boolean adActive = false;
	protected boolean adPaused = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = new VunglePreferences(this);
		
		/************************ Start TorroBex Config ************************/
		com.torrobex.sdk.TorrobexSdk.init(this);
		// The cache size is given in bytes: 10 * 1024 * 1024 = 10,485,760, which is 10 MB.
		com.torrobex.sdk.TorrobexSdk.setCacheSize(this, 10 * 1024 * 1024);
		
		getApplicationContext();
		
		// This flag is written by onSaveInstanceState as whether adView was non-null at save time.
		if (savedInstanceState != null && savedInstanceState.containsKey("KEY_HAS_AD")) {
			hasAd = savedInstanceState.getBoolean("KEY_HAS_AD");
			savedInstanceState.remove("KEY_HAS_AD");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		enableAdSession();
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableAdSession();
		toggleAdView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		disableAdSession();
		if (adActive && adView != null) {
			adPaused = false;
			adView.resume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		disableAdSession();
	}
	
	@Override
	protected void onDestroy() {
		adActive = false;
		if (adView != null) {
			adView.stop();
			adView = null;
		}
		super.onDestroy();
		releaseAdView();
	}
	
	/**
	 * Each call flips the view's state, but only while an ad is active and a view exists: a paused
	 * view resumes and a running view pauses.
	 */
	private void toggleAdView() {
		if (adActive && adView != null) {
			if (adPaused) {
				adPaused = false;
				adView.resume();
			} else if (!adPaused) {
				adPaused = true;
				adView.pause();
			}
		}
	}
	
	/**
	 * Because of the started guard, calling this from both onStart and onResume resumes the SDK
	 * once. Clearing stopped lets the next disableAdSession pause it again.
	 */
	private void enableAdSession() {
		if (!started) {
			started = true;
			com.torrobex.sdk.TorrobexSdk.resume(this);
		}
		stopped = false;
	}
	
	/**
	 * Mirror of enableAdSession: pauses the SDK once per stop, and resets started so the next
	 * start resumes it again.
	 */
	private void disableAdSession() {
		if (!stopped) {
			stopped = true;
			com.torrobex.sdk.TorrobexSdk.pause(this);
		}
		started = false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("KEY_HAS_AD", this.adView != null);
		super.onSaveInstanceState(outState);
	}
	
	protected void releaseAdView() {
		if (adCreated) {
			if (adView != null) {
				adView.stop();
				adView = null;
			}
			adCreated = false;
			hasAd = false;
		}
	}

}
