package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;

/** The app's ad manager of this kind, one per process. */
public class PingstartBannerManager {
    private static PingstartBannerManager instance;
    private final Context context;

    private PingstartBannerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PingstartBannerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PingstartBannerManager(context);
        }
        return instance;
    }
}
