package com.umeng.a;

import android.app.Activity;

/**
 * Stand-in for the Umeng analytics agent (obfuscated as com.umeng.a.a_2; not served here):
 * b(activity) marks a page resumed and a(activity) paused; the stand-in sends nothing.
 */
public class a_2 {
    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }
}
