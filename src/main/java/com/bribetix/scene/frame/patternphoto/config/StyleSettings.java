package com.bribetix.scene.frame.patternphoto.config;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** The app's settings (see BasedPreferences). */
public class StyleSettings extends BasedPreferences {

    private StyleSettings(Context context) {
        super(context);
    }

    /** A store over the shared settings; the platform keeps one SharedPreferences per file. */
    public static StyleSettings getInstance(Context context) {
        return new StyleSettings(context);
    }
}
