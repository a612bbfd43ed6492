package com.bribetix.scene.frame.patternphoto.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;

/**
 * The app's usage events (label, type, action, value) and page resumes and pauses. This base
 * writes events to the log; AnalyticsTracker hands pages to the analytics agent.
 */
public class EventTracker {
    private static EventTracker instance;

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void recordEvent(String eventLabel, String eventType, String eventAction, Long eventValue) {
        Log.d("EventTracker", eventLabel + "/" + eventType + "/" + eventAction + "/" + eventValue);
    }

    public void sendEvent(String eventLabel, String eventType, String eventAction, Long eventValue) {
        recordEvent(eventLabel, eventType, eventAction, eventValue);
    }

    public void logEvent(String eventLabel, String eventType, String eventAction, Long eventValue) {
        recordEvent(eventLabel, eventType, eventAction, eventValue);
    }

    public void trackResume(Activity activity) {
    }

    public void trackPause(Activity activity) {
    }

    /** Opens a Gmail message to the team with the device in the text. */
    public void sendGmailFeedback(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:team@mail.example"));
        intent.setPackage("com.google.android.gm");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, DeviceUtils.getVersionName(context)));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.feedback_message, Build.MODEL, Build.VERSION.RELEASE));
        context.startActivity(intent);
    }
}
