package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/** The app's settings (see BasedPreferences) with the security question used for recovery. */
public class SettingsStore extends BasedPreferences {

    public SettingsStore(Context context) {
        super(context);
    }

    public String getUnlockQuestion() {
        return getString("UNLOCK_QUESTION", "");
    }

    public void setUnlockQuestion(String answer) {
        setString("UNLOCK_QUESTION", answer);
    }

    public int getUnlockPosition() {
        return getInt("UNLOCK_POSITION", 0);
    }

    public void setUnlockPosition(int position) {
        setInt("UNLOCK_POSITION", position);
    }
}
