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
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "src.png");
        File out = new File(dir, "out.jpg");
        FileOutputStream fos = new FileOutputStream(src);
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();

        Intent intent = CropIntentBuilder.create(Uri.fromFile(src), Uri.fromFile(out)).setSquareAspect()
                .toIntent(RuntimeEnvironment.getApplication());
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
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
}
