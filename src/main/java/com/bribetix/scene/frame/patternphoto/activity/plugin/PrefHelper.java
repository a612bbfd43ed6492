package com.bribetix.scene.frame.patternphoto.activity.plugin;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** Static access to the app's settings (see BasedPreferences) for the plugin screens. */
public class PrefHelper {

    private static BasedPreferences store() {
        return new BasedPreferences(LockerApplication.getInstance());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return store().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        store().putBoolean(key, value);
    }

    public static void putString(String key, String value) {
        store().putString(key, value);
    }
}
