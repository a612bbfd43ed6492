package com.bribetix.scene.frame.patternphoto.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.config.StyleSettings;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
import com.bribetix.scene.frame.patternphoto.database.LockSettings;
import com.bribetix.scene.frame.patternphoto.database.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoresTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aKeyWrittenThroughOneStoreIsReadThroughTheOthers() {
        PasswordStore.getInstance(app).putInt("UNLOCK_STYLE", 4);
        new com.bribetix.scene.frame.patternphoto.util.SettingsStore(app).setInt("UNLOCK_PASSWORD_STYLE", 2);
        assertEquals(4, SettingsStore.getInstance(app).getInt("UNLOCK_STYLE"));
        assertEquals(4, LockSettings.getInstance(app).getInt("UNLOCK_STYLE"));
        assertEquals(4, new BasedPreferences(app).getInt("UNLOCK_STYLE", 0));
        assertEquals(2, StyleSettings.getInstance(app).getInt("UNLOCK_PASSWORD_STYLE"));
    }

    @Test
    public void legacyValuesMoveInWithoutReplacingStoredOnes() {
        app.getSharedPreferences("lock_settings", Context.MODE_PRIVATE).edit()
                .putInt("MAIN_SCREEN_STYLE", 3).putInt("UNLOCK_STYLE", 9).commit();
        SettingsStore store = SettingsStore.getInstance(app);
        store.setInt("UNLOCK_STYLE", 1);
        store.migrateLegacyPrefs();
        assertEquals(3, store.getInt("MAIN_SCREEN_STYLE"));
        assertEquals(1, store.getInt("UNLOCK_STYLE"));
        assertTrue(app.getSharedPreferences("lock_settings", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
