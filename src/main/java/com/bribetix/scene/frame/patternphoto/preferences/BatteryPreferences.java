package com.bribetix.scene.frame.patternphoto.preferences;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** The app's settings (see BasedPreferences), shared as one instance. */
public class BatteryPreferences extends BasedPreferences {
    private static BatteryPreferences instance;

    private BatteryPreferences(Context context) {
        super(context);
    }

    public static synchronized BatteryPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryPreferences(context);
        }
        return instance;
    }
}
