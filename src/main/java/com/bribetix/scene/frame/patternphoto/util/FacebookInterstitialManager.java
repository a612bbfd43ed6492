package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;

/** The app's ad manager of this kind, one per process. */
public class FacebookInterstitialManager {
    private static FacebookInterstitialManager instance;
    private final Context context;

    private FacebookInterstitialManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FacebookInterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookInterstitialManager(context);
        }
        return instance;
    }
}
