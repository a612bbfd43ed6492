package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (MobclickAgent) under the name the app calls: b = page
 * resumed, a(context) = page paused, a(context, id) = an event. No analytics service is reached;
 * the calls are counted only.
 */
public class a_2 {
    public static int resumes, pauses, events;

    public static void b(Context context) {
        resumes++;
    }

    public static void a(Context context) {
        pauses++;
    }

    public static void a(Context context, String eventId) {
        events++;
    }
}
