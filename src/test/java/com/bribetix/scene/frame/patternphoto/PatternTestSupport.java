package com.bribetix.scene.frame.patternphoto;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.ztui.LockPatternPictureView;

import java.lang.reflect.Field;

/** Draws on a 3x3 grid view through touch events, and points LockPatternUtil at this test's data folder. */
public final class PatternTestSupport {
    /** Two patterns of the 3x3 grid's cells: an L down the left and along the bottom, and a Z. */
    public static final int[] L_SHAPE = {0, 3, 6, 7, 8};
    public static final int[] Z_SHAPE = {0, 1, 2, 4, 6, 7, 8};

    private PatternTestSupport() {
    }

    /**
     * Lays the grid out 300x300 if it has no size yet, then drags through the cells (row * 3 +
     * column); a picture grid places its cells from the screen metrics, so their centres are touched.
     */
    public static void draw(View grid, int... cells) {
        if (grid.getWidth() == 0) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 300, 300);
        }
        float step = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        Point[] points = null;
        float half = 0;
        if (grid instanceof LockPatternPictureView) {
            points = (Point[]) field(grid, "labelPoints");
            half = (Float) field(grid, "cellHeight") / 2f;
        }
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = points != null ? points[cells[i] % 3].x + half : (cells[i] % 3 + 0.5f) * step;
            float y = points != null ? points[cells[i] / 3 * 3].y + half : (cells[i] / 3 + 0.5f) * step;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == cells.length - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static Object field(View view, String name) {
        try {
            Field field = view.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** LockPatternUtil keeps the key paths of the first data folder it saw; each test has its own. */
    public static void resetKeyPaths() throws Exception {
        Field field = LockPatternUtil.class.getDeclaredField("gesturePath");
        field.setAccessible(true);
        field.set(null, null);
    }
}
