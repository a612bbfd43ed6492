package com.bribetix.scene.frame.patternphoto.lockscreen;

import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.database.SettingsStore;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.LockGridPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.LockPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The picture keypads on the lock screen: the picture-digit keypad (styles 3, 5 and 8), whose cell
 * i shows digit i, and the grid picture (style 11), whose cells 0-8 are keys 1-9 and cell 10 is 0.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureKeypadUnlockTest {

    @Test
    public void pictureDigitsUnlockWithTheRightCodeOnly() throws Exception {
        View keypad = showKeypad(3, LockPictureView.class);
        tapPictures(keypad, "cellPoints", "1111", false);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull(window(LockScreen.class));
        tapPictures(keypad, "cellPoints", "2580", false);
        assertNull(window(LockScreen.class));
    }

    @Test
    public void aDragFromEmptySpaceIntoTheCellTheLastTouchEndedEntersIt() throws Exception {
        dragIntoTheLastCellAndUnlock(showKeypad(3, LockPictureView.class), "cellPoints", false);
        dragIntoTheLastCellAndUnlock(showKeypad(11, LockGridPictureView.class), "points", true);
    }

    /** Misses with 1112, then enters 2 by a new touch that starts on empty space, and 580. */
    private static void dragIntoTheLastCellAndUnlock(View keypad, String cellsField, boolean grid) throws Exception {
        tapPictures(keypad, cellsField, "1112", grid);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Point two = ((Point[]) field(keypad, cellsField))[grid ? 1 : 2];
        float half = ((Number) field(keypad, "cellHeight")).floatValue() / 2;
        long t = SystemClock.uptimeMillis();
        keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        keypad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, two.x + half, two.y + half, 0));
        keypad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, two.x + half, two.y + half, 0));
        tapPictures(keypad, cellsField, "580", grid);
        assertNull(window(LockScreen.class));
    }

    @Test
    public void gridPictureUnlocksWithTheRightCodeOnly() throws Exception {
        View keypad = showKeypad(11, LockGridPictureView.class);
        tapPictures(keypad, "points", "1111", true);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull(window(LockScreen.class));
        tapPictures(keypad, "points", "2580", true);
        assertNull(window(LockScreen.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridPictureDrawsTheOtherCellsWhenAStoredPictureCannotBeRead() throws Exception {
        new FileOutputStream(LockerUtils.getGpInPath(RuntimeEnvironment.getApplication(), "0")).close();
        assertEquals(11, countDrawnCells(showKeypad(11, LockGridPictureView.class)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureDigitsDrawTheOtherCellsWhenAStoredPictureCannotBeRead() throws Exception {
        new FileOutputStream(LockerUtils.getPnInMaskPath(RuntimeEnvironment.getApplication(), "0")).close();
        assertEquals(10, countDrawnCells(showKeypad(3, LockPictureView.class)));
    }

    private static int countDrawnCells(View keypad) {
        final int[] drawn = {0};
        keypad.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn[0]++;
            }
        });
        return drawn[0];
    }

    private static View showKeypad(int style, Class<?> type) throws Exception {
        android.app.Application app = start();
        new LockPatternUtil(app).savePassword("2580", 0);
        PatternTestSupport.resetKeyPaths();
        SettingsStore.getInstance(app).setInt("UNLOCK_STYLE", style);
        SettingsStore.getInstance(app).setInt("UNLOCK_PASSWORD_STYLE", 0);
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        View keypad = window(LockScreen.class).findViewById(R.id.digit_locker);
        assertEquals(type, keypad.getClass());
        return keypad;
    }

    /** Taps the middle of the cell of each digit. */
    private static void tapPictures(View keypad, String cellsField, String digits, boolean grid) throws Exception {
        Point[] cells = (Point[]) field(keypad, cellsField);
        float half = ((Number) field(keypad, "cellHeight")).floatValue() / 2;
        for (char c : digits.toCharArray()) {
            int d = c - '0';
            Point cell = cells[!grid ? d : d == 0 ? 10 : d - 1];
            tap(keypad, cell.x + half, cell.y + half);
        }
        ShadowLooper.idleMainLooper();
    }

    private static Object field(View view, String name) throws Exception {
        Field field = view.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }
}
