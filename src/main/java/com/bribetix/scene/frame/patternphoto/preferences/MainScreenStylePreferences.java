package com.bribetix.scene.frame.patternphoto.preferences;

import android.content.Context;

/** The app's settings (see BasedPreferences). */
public class MainScreenStylePreferences extends BasedPreferences {

    public MainScreenStylePreferences(Context context) {
        super(context);
    }
}
