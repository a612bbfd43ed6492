package com.bribetix.scene.frame.patternphoto.database;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** The app's settings (see BasedPreferences). */
public class LockSettings extends BasedPreferences {

    private LockSettings(Context context) {
        super(context);
    }

    /** A store over the shared settings; the platform keeps one SharedPreferences per file. */
    public static LockSettings getInstance(Context context) {
        return new LockSettings(context);
    }
}
