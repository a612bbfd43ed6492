package com.bribetix.scene.frame.patternphoto.database;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** The app's settings (see BasedPreferences), shared as one instance. */
public class LockSettings extends BasedPreferences {
    private static LockSettings instance;

    private LockSettings(Context context) {
        super(context);
    }

    public static synchronized LockSettings getInstance(Context context) {
        if (instance == null) {
            instance = new LockSettings(context);
        }
        return instance;
    }
}
