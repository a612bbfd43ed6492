package com.bribetix.scene.frame.patternphoto.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockNumberPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        PatternTestSupport.resetKeyPaths();
    }

    private static void type(LockNumberPasswordActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.onDigit(String.valueOf(c));
        }
        activity.enableLockerService();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static LockNumberPasswordActivity verifyScreen() {
        PasswordStore.getInstance(RuntimeEnvironment.getApplication()).putInt("UNLOCK_STYLE", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockNumberPasswordActivity.class)
                .putExtra("verify_password", true);
        return Robolectric.buildActivity(LockNumberPasswordActivity.class, intent).setup().get();
    }

    @Test
    public void aPinTypedTwiceIsSavedToThePasswordKey() {
        LockNumberPasswordActivity activity = Robolectric.buildActivity(LockNumberPasswordActivity.class).setup().get();
        type(activity, "1234");
        type(activity, "1243");
        // A different second entry is refused and the first one kept.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_positive).getVisibility());
        type(activity, "1234");
        // The bar's texts come from the layout's attributes (indexes 8 and 9 of its set).
        assertEquals(activity.getString(R.string.btn_ok), ((TextView) activity.findViewById(R.id.positive_button)).getText().toString());
        activity.findViewById(R.id.positive_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        File key = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "password.key");
        // hex SHA-1 (40) and hex MD5 (32) of the PIN
        assertEquals(72, key.length());
        LockPatternUtil util = new LockPatternUtil(RuntimeEnvironment.getApplication());
        assertTrue(util.verifyPassword("1234"));
        assertFalse(util.verifyPassword("1243"));
    }

    @Test
    public void verifyRefusesAWrongPinAndOpensTheSettingsForTheRightOne() {
        new LockPatternUtil(RuntimeEnvironment.getApplication()).savePassword("2580", 0);
        LockNumberPasswordActivity activity = verifyScreen();
        type(activity, "1111");
        assertFalse(activity.isFinishing());
        type(activity, "2580");
        assertTrue(activity.isFinishing());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, PasswordSettingActivity.class), next.getComponent());
    }

    /** The clock as the time passcode reads it. */
    private static String now(LockNumberPasswordActivity activity) {
        return DateFormat.format(DateFormat.is24HourFormat(activity) ? "kkmm" : "hhmm", Calendar.getInstance()).toString();
    }

    @Test
    public void theTimePasscodeOpensOnlyWhenItIsOn() {
        new LockPatternUtil(RuntimeEnvironment.getApplication()).savePassword("2580", 0);
        LockNumberPasswordActivity activity = verifyScreen();
        type(activity, now(activity));
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

        new BasedPreferences(RuntimeEnvironment.getApplication()).putBoolean("TIME_PASSCODE", true);
        activity = verifyScreen();
        type(activity, now(activity));
        assertTrue(activity.isFinishing());
    }
}
