package com.umeng.a;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (obfuscated as com.umeng.a.a_2; not served here):
 * b(activity) marks a page resumed, a(activity) paused and a(context, id) an event; the stand-in
 * sends nothing.
 */
public class a_2 {
    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }

    public static void a(Context context, String eventId) {
    }
}
