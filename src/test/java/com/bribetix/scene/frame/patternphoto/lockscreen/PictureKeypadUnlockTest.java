package com.bribetix.scene.frame.patternphoto.lockscreen;

import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.database.SettingsStore;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.ztui.LockPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The picture-digit keypad (styles 3, 5 and 8) on the lock screen: its cells are digit pictures. */
@RunWith(RobolectricTestRunner.class)
public class PictureKeypadUnlockTest {

    @Test
    public void rightPictureCodeUnlocksAndAWrongOneIsRefused() throws Exception {
        android.app.Application app = start();
        new LockPatternUtil(app).savePassword("2580", 0);
        PatternTestSupport.resetKeyPaths();
        SettingsStore.getInstance(app).setInt("UNLOCK_STYLE", 3);
        SettingsStore.getInstance(app).setInt("UNLOCK_PASSWORD_STYLE", 0);
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        View keypad = window(LockScreen.class).findViewById(R.id.digit_locker);
        assertEquals(LockPictureView.class, keypad.getClass());

        tapPictures(keypad, "1111");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull(window(LockScreen.class));

        tapPictures(keypad, "2580");
        assertNull(window(LockScreen.class));
    }

    /** Taps the middle of the cell that shows each digit (cell i holds digit i). */
    private static void tapPictures(View keypad, String digits) throws Exception {
        Point[] cells = (Point[]) field("cellPoints").get(keypad);
        float half = ((Number) field("cellHeight").get(keypad)).floatValue() / 2;
        for (char c : digits.toCharArray()) {
            Point cell = cells[c - '0'];
            tap(keypad, cell.x + half, cell.y + half);
        }
        ShadowLooper.idleMainLooper();
    }

    private static Field field(String name) throws Exception {
        Field field = LockPictureView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
