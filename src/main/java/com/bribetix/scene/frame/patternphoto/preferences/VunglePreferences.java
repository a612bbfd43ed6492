package com.bribetix.scene.frame.patternphoto.preferences;

import android.content.Context;

/** The app's settings (see BasedPreferences). */
public class VunglePreferences extends BasedPreferences {

    public VunglePreferences(Context context) {
        super(context);
    }
}
