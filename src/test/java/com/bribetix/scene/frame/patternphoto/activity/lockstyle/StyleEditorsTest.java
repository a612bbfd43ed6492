package com.bribetix.scene.frame.patternphoto.activity.lockstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.custom.CropPictureActivity;
import com.bribetix.scene.frame.patternphoto.custom.CropShapeActivity;
import com.bribetix.scene.frame.patternphoto.custom.CustomImageActivity;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockCircleStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockDPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StyleEditorsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BasedPreferences store = new BasedPreferences(app);

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean broadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void myNameStoresTextAndMaskAndBecomesTheMainScreenStyle() throws Exception {
        LockMyNameStyleActivity activity = Robolectric.buildActivity(LockMyNameStyleActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mytext)).setText("  Ada  ");
        activity.setTextColor(2);
        activity.findViewById(R.id.float_button_apply).performClick();

        assertEquals("Ada", store.getString("MYNAME_TEXT", null));
        assertEquals(app.getResources().getColor(Constants.textColors[2]), store.getInt("MYNAME_COLOR", 0));
        assertEquals(1, PasswordStore.getInstance(app).getInt("MAIN_SCREEN_STYLE"));
        assertTrue(new File(LockerUtils.getMyPhotoMaskPath(app)).length() > 0);
        assertTrue(broadcast(Constants.CHANGE_ACTION));
    }

    @Test
    public void aPickedPhotoIsHandedToTheCropScreen() {
        LockMyNameStyleActivity activity = Robolectric.buildActivity(LockMyNameStyleActivity.class).setup().get();
        activity.findViewById(R.id.myphoto).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/photo.png")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(crop);
        assertEquals(CropPictureActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("myphoto.jpg", crop.intent.getStringExtra("UNLOCK_BITMAP_PATH"));
        assertEquals(6, crop.intent.getIntExtra("UNLOCK_STYLE", 0));
        assertEquals(Uri.parse("file:///sdcard/photo.png"), crop.intent.getData());
    }

    @Test
    public void slideStoresItsTextAndIsMainScreenStyleZeroUnlessPicking() throws Exception {
        PasswordStore.getInstance(app).putInt("MAIN_SCREEN_STYLE", 3);
        Intent plugin = new Intent(app, LockSlideStyleActivity.class).putExtra("EXTRA_SLIDE_SET", 4);
        LockSlideStyleActivity picker = Robolectric.buildActivity(LockSlideStyleActivity.class, plugin).setup().get();
        ((EditText) picker.findViewById(R.id.lock_word)).setText("Hello");
        picker.findViewById(R.id.button_apply).performClick();
        assertEquals("Hello", store.getString("SLIDE_TEXT", null));
        assertEquals(3, PasswordStore.getInstance(app).getInt("MAIN_SCREEN_STYLE"));

        LockSlideStyleActivity slide = Robolectric.buildActivity(LockSlideStyleActivity.class).setup().get();
        ((EditText) slide.findViewById(R.id.lock_word)).setText("Bye");
        slide.setBlurProgress(40);
        slide.findViewById(R.id.button_apply).performClick();
        assertEquals("Bye", store.getString("SLIDE_TEXT", null));
        assertEquals(40, store.getInt("SLIDE_BACKGROUND_BLUR_PROGRESS", 0));
        assertEquals(0, PasswordStore.getInstance(app).getInt("MAIN_SCREEN_STYLE"));
        assertTrue(slide.isFinishing());
    }

    @Test
    public void circleKeypadSavesItsSettingsAndMasksThenAsksForTheNumberPassword() throws Exception {
        LockCircleStyleActivity activity = Robolectric.buildActivity(LockCircleStyleActivity.class).setup().get();
        activity.setWordSize(3);
        activity.setShowBorder(true);
        activity.findViewById(R.id.float_button_apply).performClick();

        assertEquals(3, store.getInt("CIRCLE_STYLE_SHAPE", -1));
        assertTrue(store.getBoolean("CIRCLE_SHOW_BORDER", false));
        assertEquals(8, PasswordStore.getInstance(app).getInt("UNLOCK_STYLE"));
        for (int digit = 0; digit < 10; digit++) {
            assertTrue(new File(LockerUtils.getCnInMaskPath(app, String.valueOf(digit))).length() > 0);
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(8, LockStyleConfig.getInstance(app).unlockStyle);
    }

    @Test
    public void pictureKeypadKeepsItsOwnKeysAndFiles() throws Exception {
        LockDPictureStyleActivity activity = Robolectric.buildActivity(LockDPictureStyleActivity.class).setup().get();
        activity.setTextColor(1);
        activity.findViewById(R.id.float_button_apply).performClick();
        assertEquals(app.getResources().getColor(Constants.textColors[1]), store.getInt("PICTURE_FONT_COLOR", 0));
        assertEquals(3, PasswordStore.getInstance(app).getInt("UNLOCK_STYLE"));
        assertTrue(new File(LockerUtils.getPnInMaskPath(app, "0")).exists());
        assertFalse(new File(LockerUtils.getCnInMaskPath(app, "0")).exists());
    }

    @Test
    public void picturePatternWritesItsNineMasksNumberedFromOne() throws Exception {
        LockPPictureStyleActivity activity = Robolectric.buildActivity(LockPPictureStyleActivity.class).setup().get();
        activity.findViewById(R.id.float_button_apply).performClick();
        await(() -> new File(LockerUtils.getPpInMaskPath(app, "9")).exists());
        assertTrue(new File(LockerUtils.getPpInMaskPath(app, "1")).exists());
        assertFalse(new File(LockerUtils.getPpInMaskPath(app, "0")).exists());
        assertTrue(store.getBoolean("PPICTURE_SHOW_BORDER", false));
    }

    @Test
    public void picturePatternLeftWhileItSavesDoesNotCrash() throws Exception {
        new File(LockerUtils.getDataFilePath(app, "ppin_mask_1.jpg")).createNewFile();
        ActivityController<LockPPictureStyleActivity> editor = Robolectric.buildActivity(LockPPictureStyleActivity.class).setup();
        editor.get().findViewById(R.id.float_button_apply).performClick();
        editor.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customPatternImagesGoToTheShapeCropperThenThePatternScreen() throws Exception {
        CustomImageActivity activity = Robolectric.buildActivity(CustomImageActivity.class).setup().get();
        activity.findViewById(R.id.load_pressed_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/dot.png")));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropShapeActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals("ptpressed.png", crop.getStringExtra("PATTERN_BITMAP_PATH"));

        activity.findViewById(R.id.button_ok).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LockPatternPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("PATTERN_OUT_APP", LockStyleConfig.getInstance(app).lockPatternSource);
    }
    @Test
    public void myLoverAndPuzzleStoreTheirTextMasksAndStyleNumbers() throws Exception {
        LockMyLoverStyleActivity lover = Robolectric.buildActivity(LockMyLoverStyleActivity.class).setup().get();
        ((EditText) lover.findViewById(R.id.mylover_text)).setText("Us");
        lover.findViewById(R.id.float_button_apply).performClick();
        assertEquals("Us", store.getString("MYLOVER_TEXT", null));
        assertEquals(2, PasswordStore.getInstance(app).getInt("MAIN_SCREEN_STYLE"));
        assertTrue(new File(LockerUtils.getMyBoyMaskPath(app)).length() > 0);
        assertTrue(new File(LockerUtils.getMyGirlMaskPath(app)).length() > 0);

        LockPuzzleStyleActivity puzzle = Robolectric.buildActivity(LockPuzzleStyleActivity.class).setup().get();
        ((EditText) puzzle.findViewById(R.id.mytext)).setText("Piece");
        puzzle.setWordSize(4);
        puzzle.findViewById(R.id.float_button_apply).performClick();
        assertEquals("Piece", store.getString("PUZZLE_TEXT", null));
        assertEquals(4, store.getInt("PUZZLE_SHAP", -1));
        assertEquals(3, PasswordStore.getInstance(app).getInt("MAIN_SCREEN_STYLE"));
        assertTrue(new File(LockerUtils.getPuzzleMaskPath(app)).length() > 0);
    }

    @Test
    public void largePictureKeypadSavesItsMasksAndUnlockStyle() throws Exception {
        com.bribetix.scene.frame.patternphoto.lockstyle.LockLPictureStyleActivity activity = Robolectric.buildActivity(
                com.bribetix.scene.frame.patternphoto.lockstyle.LockLPictureStyleActivity.class).setup().get();
        activity.setShowBorder(true);
        activity.findViewById(R.id.float_button_apply).performClick();
        await(() -> new File(LockerUtils.getLnInMaskPath(app, "9")).exists());
        assertTrue(store.getBoolean("LPICTURE_SHOW_BORDER", false));
        assertEquals(5, PasswordStore.getInstance(app).getInt("UNLOCK_STYLE"));
    }

    @Test
    public void numberKeypadOpensTheNumberPasswordScreen() throws Exception {
        com.bribetix.scene.frame.patternphoto.lockstyle.LockNumberStyleActivity activity = Robolectric.buildActivity(
                com.bribetix.scene.frame.patternphoto.lockstyle.LockNumberStyleActivity.class).setup().get();
        activity.findViewById(R.id.button_apply).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(com.bribetix.scene.frame.patternphoto.activity.password.LockNumberPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, LockStyleConfig.getInstance(app).unlockStyle);
    }
    @Test
    public void gridPictureIsCroppedThenAppliedWithItsMasks() throws Exception {
        com.bribetix.scene.frame.patternphoto.lockstyle.LockGPictureActivity activity = Robolectric.buildActivity(
                com.bribetix.scene.frame.patternphoto.lockstyle.LockGPictureActivity.class).setup().get();
        // nothing to apply before a picture is added
        activity.findViewById(R.id.button_apply).performClick();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.image_add).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/grid.png")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.bribetix.scene.frame.patternphoto.custom.CropGridPictureActivity.class.getName(),
                crop.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(store.getBoolean("GRID_PICTURE_ADDED", false));

        activity.openMiuiSettings(false);
        activity.findViewById(R.id.button_apply).performClick();
        await(activity::isFinishing);
        assertFalse(store.getBoolean("GRID_SHOW_DIGIT", true));
        assertTrue(new File(LockerUtils.getGpInMaskPath(app, "0")).exists());
        assertEquals(11, LockStyleConfig.getInstance(app).unlockStyle);
        assertEquals(com.bribetix.scene.frame.patternphoto.lockstyle.LockGPicturePasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
