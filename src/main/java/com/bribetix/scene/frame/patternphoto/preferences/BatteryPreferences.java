package com.bribetix.scene.frame.patternphoto.preferences;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** The app's settings (see BasedPreferences). */
public class BatteryPreferences extends BasedPreferences {

    private BatteryPreferences(Context context) {
        super(context);
    }

    /** A store over the shared settings; the platform keeps one SharedPreferences per file. */
    public static BatteryPreferences getInstance(Context context) {
        return new BatteryPreferences(context);
    }
}
