package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;

/** The app's ad manager of this kind, one per process. */
public class ReadyInterstitialManager {
    private static ReadyInterstitialManager instance;
    private final Context context;

    private ReadyInterstitialManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ReadyInterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReadyInterstitialManager(context);
        }
        return instance;
    }

    /** Shows the interstitial if one has loaded. */
    public void show() {
        InterstitialManager.getInstance(context).show();
    }
}
