package com.bribetix.scene.frame.patternphoto.lockstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockGPicturePasswordActivityTest {
    private BasedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        PatternTestSupport.resetKeyPaths();
        prefs = new BasedPreferences(RuntimeEnvironment.getApplication());
    }

    private static void touch(LockGPicturePasswordActivity activity, int... pictures) {
        for (int picture : pictures) {
            activity.onPictureTouched(picture);
        }
        activity.onPatternEnd(pictures.length);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aPasscodeTouchedTwiceOnThePicturesIsSaved() {
        prefs.setBoolean("verify_password", false);
        LockGPicturePasswordActivity activity = Robolectric.buildActivity(LockGPicturePasswordActivity.class).setup().get();
        touch(activity, 3, 1, 4, 1);
        touch(activity, 3, 1, 4, 2);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_positive).getVisibility());
        touch(activity, 3, 1, 4, 1);
        activity.findViewById(R.id.positive_button).performClick();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(1, prefs.getInt("UNLOCK_PASSWORD_STYLE_PAST", 0));
        LockPatternUtil util = new LockPatternUtil(RuntimeEnvironment.getApplication());
        assertTrue(util.verifyPassword("3141"));
        assertFalse(util.verifyPassword("3142"));
    }

    @Test
    public void verifyingRefusesAWrongPasscode() {
        new LockPatternUtil(RuntimeEnvironment.getApplication()).savePassword("2580", 0);
        LockStyleConfig config = LockStyleConfig.getInstance(RuntimeEnvironment.getApplication());
        config.unlockStyle = 11;
        config.unlockPasswordStyle = 1;
        LockGPicturePasswordActivity activity = Robolectric.buildActivity(LockGPicturePasswordActivity.class).setup().get();
        touch(activity, 1, 1, 1, 1);
        assertFalse(activity.isFinishing());
        touch(activity, 2, 5, 8, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }
}
