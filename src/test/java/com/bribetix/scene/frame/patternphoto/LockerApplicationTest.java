package com.bribetix.scene.frame.patternphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.bribetix.scene.frame.patternphoto.activity.MainActivity;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LockerApplicationTest {

    @Test
    public void firstRunCopiesTheDefaultWallpaperAndItsBlurAndALaterStartKeepsTheUsers() throws Exception {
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
        byte[] mine = {1, 2, 3};
        Files.write(background.toPath(), mine);
        app.onCreate();
        assertArrayEquals(mine, Files.readAllBytes(background.toPath()));
    }

    @Test
    public void aShutdownWhileTheLockRunsStartsItAgainAtTheNextStart() throws Exception {
        LockerApplication app = (LockerApplication) LockScreenTestSupport.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        LockScreenTestSupport.startedService();
        LockScreenTestSupport.send(new Intent(Intent.ACTION_SHUTDOWN));
        app.onCreate();
        LockScreenTestSupport.startedService();
    }
}
