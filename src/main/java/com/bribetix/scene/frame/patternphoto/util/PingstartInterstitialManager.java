package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;

/** The app's ad manager of this kind, one per process. */
public class PingstartInterstitialManager {
    private static PingstartInterstitialManager instance;
    private final Context context;

    private PingstartInterstitialManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PingstartInterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new PingstartInterstitialManager(context);
        }
        return instance;
    }
}
