package com.bribetix.scene.frame.patternphoto.activity.lockstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.custom.CropOnLinePictureActivity;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockOnlineStyleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String styleFolder() throws Exception {
        // where StyleDownloader unzips a downloaded style
        File dir = new File(LockerUtils.getPatternDirPath(app), "heart");
        dir.mkdirs();
        FileWriter conf = new FileWriter(new File(dir, "conf.json"));
        conf.write("{\"mask_count\":1,\"width\":1080,\"height\":1920,\"masks\":[{\"frame\":{\"x\":240,\"y\":560,"
                + "\"w\":600,\"h\":600,\"size\":600},\"svg\":\"M0,0 L600,0 L600,600 L0,600 Z\",\"image\":\"mask1.png\"}],"
                + "\"foreground_frame\":{\"x\":0,\"y\":0,\"w\":1080,\"h\":1920},\"foreground_image\":\"\"}");
        conf.close();
        FileOutputStream png = new FileOutputStream(new File(dir, "mask1.png"));
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        return dir.getPath();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTappedFrameGetsASquarePictureAndApplySavesTheStyle() throws Exception {
        String folder = styleFolder();
        Intent intent = new Intent(app, LockOnlineStyleActivity.class).putExtra("EXTRA_STYLE_FILE_NAME", folder);
        LockOnlineStyleActivity activity = Robolectric.buildActivity(LockOnlineStyleActivity.class, intent).setup().get();

        // 720x1280 screen: the layout's 1080x1920 is scaled by 2/3, so the frame is at (160, 373), 400 wide
        tap(activity.findViewById(R.id.view_style_online), 360, 573);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/face.png")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropOnLinePictureActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(400, crop.getIntExtra("EXTRA_IMAGE_SIZE", 0));
        assertEquals(folder + File.separator + "image_crop_0.png", crop.getStringExtra("EXTRA_FILE_NAME"));

        activity.findViewById(R.id.btn_style_apply).performClick();
        File saved = new File(LockerUtils.getOnlineStylePath(app));
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saved.length() > 0);
        assertEquals(4, PasswordStore.getInstance(app).getInt("MAIN_SCREEN_STYLE"));
        assertEquals(720, new BasedPreferences(app).getInt("ONLINE_PIC_WIDTH", 0));
        assertEquals(Constants.CHANGE_ACTION, shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }
}
