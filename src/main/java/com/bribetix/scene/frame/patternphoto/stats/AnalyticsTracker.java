/*
 * Forwards activity resume and pause callbacks to the Umeng MobclickAgent for session tracking,
 * while custom events passed to recordEvent are accepted and dropped.
 */
package com.bribetix.scene.frame.patternphoto.stats;

import android.app.Activity;

public class AnalyticsTracker extends EventTracker {
	@Override
	public void recordEvent(String eventLabel, String eventType, String eventAction, Long eventValue) {

	}

	@Override
	public void trackResume(Activity activity) {
		com.umeng.analytics.MobclickAgent.onResume(activity);
	}

	@Override
	public void trackPause(Activity activity) {
		com.umeng.analytics.MobclickAgent.onPause(activity);
	}

}
