package com.bribetix.scene.frame.patternphoto.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;

/**
 * The app's analytics: events, page resume and pause, and the Gmail feedback mail.
 */
public abstract class EventTracker {
    private static EventTracker instance;

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public abstract void recordEvent(String eventLabel, String eventType, String eventAction, Long eventValue);

    public abstract void trackResume(Activity activity);

    public abstract void trackPause(Activity activity);

    /**
     * Opens Gmail's compose screen with the feedback address, subject and device details filled.
     */
    public void sendGmailFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.google.android.gm");
        intent.setType("message/rfc822");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"team@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, DeviceUtils.getVersionName(context)));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedback_message, Build.MODEL, Build.VERSION.RELEASE));
        context.startActivity(intent);
    }
}
