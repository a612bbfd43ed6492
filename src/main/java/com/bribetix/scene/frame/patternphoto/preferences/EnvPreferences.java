package com.bribetix.scene.frame.patternphoto.preferences;

import android.content.Context;

/** The app's settings (see BasedPreferences). */
public class EnvPreferences extends BasedPreferences {

    public EnvPreferences(Context context) {
        super(context);
    }
}
