package com.bribetix.scene.frame.patternphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.password.PasswordSettingActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.pattern.LockPatternActivity;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallpaperOnlineActivity;
import com.bribetix.scene.frame.patternphoto.custom.CropBackgroundActivity;
import com.bribetix.scene.frame.patternphoto.custom.CropScreensTest;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.midenix.familylibrary.familyview.FamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachEntryOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] entries = {
                {R.id.open_password_setting, PasswordSettingActivity.class},
                {R.id.open_lock_styles, LockStyleActivity.class},
                {R.id.main_wallpapers, WallpaperOnlineActivity.class},
                {R.id.open_pattern_look, LockPatternActivity.class},
                {R.id.open_weather_setting, WeatherSettingActivity.class},
                {R.id.open_search, SearchActivity.class},
                {R.id.open_family, FamilyActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.open_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Feedback on version 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndBecomesTheWallpaper() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open_crop_background).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Intent picture = CropScreensTest.picked(main.getApplication(), 600, 1000);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picture);
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropBackgroundActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("EXTRA_IMAGE_FROM_GALLERY", crop.getStringExtra("EXTRA_IMAGE_FROM"));
        assertEquals(picture.getData(), crop.getData());
        CropBackgroundActivity cropper = CropScreensTest.saveWallpaperWhenShown(
                Robolectric.buildActivity(CropBackgroundActivity.class, crop).setup().get());
        CropScreensTest.await(() -> shadowOf(cropper).getResultIntent() != null);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // the crop at its full size, not its thumbnail
        Bitmap background = BitmapFactory.decodeFile(LockerUtils.getBackgroundPath(main));
        assertEquals(ScreenConfig.getInstance().screenWidth, background.getWidth());
        assertEquals(ScreenConfig.getInstance().screenHeight, background.getHeight());
    }
}
