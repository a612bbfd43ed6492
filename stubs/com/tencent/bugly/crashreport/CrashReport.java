// Stand-in for the Bugly crash reporter (com.tencent.bugly:crashreport), which no registry serves here.
// It keeps the start-up call; crashes go to the platform's own handler.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
