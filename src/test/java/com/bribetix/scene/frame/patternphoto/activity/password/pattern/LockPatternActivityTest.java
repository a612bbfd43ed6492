package com.bribetix.scene.frame.patternphoto.activity.password.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.password.LockNumberPasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LockPatternActivityTest {
    private PasswordStore passwords;
    private BasedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        PatternTestSupport.resetKeyPaths();
        ShadowSettings.setCanDrawOverlays(true);
        passwords = PasswordStore.getInstance(RuntimeEnvironment.getApplication());
        prefs = new BasedPreferences(RuntimeEnvironment.getApplication());
        prefs.putBoolean("FIRST_UNLOCK_QUESTION", false);
    }

    private LockPatternActivity applyTheLook(int savedPasswordStyle) {
        passwords.putInt("UNLOCK_STYLE", 0);
        passwords.putInt("UNLOCK_PASSWORD_STYLE", savedPasswordStyle);
        LockStyleConfig.getInstance(RuntimeEnvironment.getApplication()).lockPatternSource = "PATTERN_OUT_APP";
        LockPatternActivity activity = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        activity.findViewById(R.id.float_button_apply).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1001, prefs.getInt("PATTERN_RESOURCE_TYPE", 0));
        assertEquals(-1, prefs.getInt("PATTERN_LOCAL_CATEGORY", 0));
        assertEquals("PATTERN_IN_APP", prefs.getString("LOCK_PATTERN_SOURCE", null));
        return activity;
    }

    @Test
    public void withNoPasswordTheLookAsksForANewPatternThatBecomesTheLock() {
        LockPatternActivity activity = applyTheLook(0);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(activity, LockPatternPasswordActivity.class), next.getComponent());
        assertFalse(next.getBooleanExtra("verify_password", false));
        Shadows.shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(1, passwords.getInt("UNLOCK_STYLE"));
        assertEquals(2, passwords.getInt("UNLOCK_PASSWORD_STYLE"));
    }

    @Test
    public void withAPatternAlreadySetTheLookIsSavedAsThePatternLock() {
        LockPatternActivity activity = applyTheLook(2);
        assertEquals(1, passwords.getInt("UNLOCK_STYLE"));
        assertEquals(2, passwords.getInt("UNLOCK_PASSWORD_STYLE"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void overAPinTheLookFirstChecksThePin() {
        LockPatternActivity activity = applyTheLook(1);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(activity, LockNumberPasswordActivity.class), next.getComponent());
        assertTrue(next.getBooleanExtra("verify_password", false));
        assertTrue(next.getBooleanExtra("app_verify_password", false));
        Shadows.shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}
