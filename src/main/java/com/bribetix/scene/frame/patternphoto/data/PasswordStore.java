package com.bribetix.scene.frame.patternphoto.data;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** The app's settings (see BasedPreferences), shared as one instance. */
public class PasswordStore extends BasedPreferences {
    private static PasswordStore instance;

    private PasswordStore(Context context) {
        super(context);
    }

    public static synchronized PasswordStore getInstance(Context context) {
        if (instance == null) {
            instance = new PasswordStore(context);
        }
        return instance;
    }
}
