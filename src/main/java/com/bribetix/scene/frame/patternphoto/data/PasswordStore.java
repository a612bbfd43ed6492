package com.bribetix.scene.frame.patternphoto.data;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** The app's settings (see BasedPreferences). */
public class PasswordStore extends BasedPreferences {

    private PasswordStore(Context context) {
        super(context);
    }

    /** A store over the shared settings; the platform keeps one SharedPreferences per file. */
    public static PasswordStore getInstance(Context context) {
        return new PasswordStore(context);
    }
}
