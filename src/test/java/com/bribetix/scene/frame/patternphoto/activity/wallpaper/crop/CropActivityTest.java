package com.bribetix.scene.frame.patternphoto.activity.wallpaper.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.bribetix.scene.frame.patternphoto.R;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Test
    public void squareCropIsWrittenToTheOutputUri() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
        CropActivity activity = openSquareCrop("src.png", out);
        activity.findViewById(R.id.button_save).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(out), Shadows.shadowOf(activity).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(80, saved.getWidth());
        assertEquals(80, saved.getHeight());
    }

    @Test
    public void missingPictureFinishesWithoutResult() {
        Intent intent = CropIntentBuilder.create(Uri.parse("file:///nonexistent.png"), Uri.parse("file:///x.jpg"))
                .toIntent(RuntimeEnvironment.getApplication());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }
    /** The cropper, square, over a 200x100 picture written as name, saving to out. */
    private static CropActivity openSquareCrop(String name, File out) throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream fos = new FileOutputStream(src);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        Intent intent = CropIntentBuilder.create(Uri.fromFile(src), Uri.fromFile(out)).setSquareAspect()
                .toIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(CropActivity.class, intent).setup().get();
    }

    private static void drag(android.view.View view, float x, float y, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void theFrameStaysInsideThePictureAndKeepsItsShapeWhenDraggedOrGrown() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.jpg");
        CropActivity activity = openSquareCrop("wide.png", out);
        android.widget.FrameLayout frame = (android.widget.FrameLayout) activity.findViewById(R.id.crop_container);
        CropImageView view = (CropImageView) frame.getChildAt(0);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // far past the right edge: the frame stops at the picture's edge
        drag(view, cx, cy, 1000);
        // pulling its left edge out grows the square, up to the picture's height
        android.graphics.Rect shown = view.highlights.get(0).drawRect;
        drag(view, shown.left, shown.centerY(), -1000);
        activity.findViewById(R.id.button_save).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(100, saved.getHeight());
    }
}
