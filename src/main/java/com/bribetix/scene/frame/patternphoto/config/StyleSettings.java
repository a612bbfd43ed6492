package com.bribetix.scene.frame.patternphoto.config;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** The app's settings (see BasedPreferences), shared as one instance. */
public class StyleSettings extends BasedPreferences {
    private static StyleSettings instance;

    private StyleSettings(Context context) {
        super(context);
    }

    public static synchronized StyleSettings getInstance(Context context) {
        if (instance == null) {
            instance = new StyleSettings(context);
        }
        return instance;
    }
}
