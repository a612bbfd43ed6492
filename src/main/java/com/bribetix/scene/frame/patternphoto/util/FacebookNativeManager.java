package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;

/** The app's ad manager of this kind, one per process. */
public class FacebookNativeManager {
    private static FacebookNativeManager instance;
    private final Context context;

    private FacebookNativeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FacebookNativeManager getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookNativeManager(context);
        }
        return instance;
    }
}
