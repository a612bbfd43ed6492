package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the Tencent TBS (X5) browser engine's QbSdk. The stand-in hands every page to
 * android.webkit, so there is no engine to load ahead of time.
 */
public class QbSdk {
    public static void preInit(Context context) {
    }
}
