package com.bribetix.scene.frame.patternphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.service.LockScreenService;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LockerApplicationTest {

    @Test
    public void firstRunCopiesTheDefaultWallpaperAndItsBlur() {
        LockerApplication app = (LockerApplication) RuntimeEnvironment.getApplication();
        File background = new File(LockerUtils.getBackgroundPath(app));
        assertTrue(background.exists());
        assertNotNull(BitmapFactory.decodeFile(background.getPath()));
        assertNotNull(BitmapScaler.getInstance(app).getBitmap("KEY_WALLPAPER_BLUR"));
        assertEquals("file:///android_asset/wallpaper/default_wallpaper2.png",
                new BasedPreferences(app).getString("DEFAULT_WALLPAPER_PREF", null));
        assertNotNull(LockerApplication.lockerService);
        // SHUT_DOWN is not stored, so the start did not start the lock-screen service.
        assertNull(Shadows.shadowOf(app).getNextStartedService());
    }

    @Test
    public void startsTheLockScreenServiceWhenShutDownIsStored() {
        LockerApplication app = (LockerApplication) RuntimeEnvironment.getApplication();
        new SettingsStore(app).setBoolean("SHUT_DOWN", true);
        app.onCreate();
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
    }
}
