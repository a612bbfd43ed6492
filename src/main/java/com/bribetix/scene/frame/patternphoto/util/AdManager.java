package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;

/** The app's ad manager of this kind, one per process. */
public class AdManager {
    private static AdManager instance;
    private final Context context;

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }
}
