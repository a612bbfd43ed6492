package com.bribetix.scene.frame.patternphoto.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

import java.util.Map;

/** The app's settings (see BasedPreferences). */
public class SettingsStore extends BasedPreferences {
    private final Context context;

    protected SettingsStore(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    /** A store over the shared settings; the platform keeps one SharedPreferences per file. */
    public static SettingsStore getInstance(Context context) {
        return new SettingsStore(context);
    }

    /**
     * Moves the values of the older, separate settings file ("lock_settings") into the shared
     * settings, keeping a value already stored there, and empties the old file.
     */
    public void migrateLegacyPrefs() {
        SharedPreferences legacy = context.getSharedPreferences("lock_settings", Context.MODE_PRIVATE);
        if (legacy.getAll().isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> entry : legacy.getAll().entrySet()) {
            Object value = entry.getValue();
            if (preferences.contains(entry.getKey())) {
                continue;
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(entry.getKey(), (Float) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        editor.apply();
        legacy.edit().clear().apply();
    }
}
