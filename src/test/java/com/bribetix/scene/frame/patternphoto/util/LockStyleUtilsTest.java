package com.bribetix.scene.frame.patternphoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.activity.password.LockNumberPasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPPicturePasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.PatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockGPicturePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockStyleUtilsTest {

    private static String screen(int style) {
        Context context = RuntimeEnvironment.getApplication();
        return LockStyleUtils.createStyleIntent(context, style).getComponent().getClassName();
    }

    @Test
    public void eachStyleOpensItsOwnPasswordScreen() {
        assertEquals(LockPatternPasswordActivity.class.getName(), screen(1));
        assertEquals(LockPatternPasswordActivity.class.getName(), screen(10));
        assertEquals(LockPPicturePasswordActivity.class.getName(), screen(4));
        assertEquals(PatternPasswordActivity.class.getName(), screen(12));
        for (int keypad : new int[]{2, 3, 5, 8}) {
            assertEquals(LockNumberPasswordActivity.class.getName(), screen(keypad));
        }
        assertEquals(LockGPicturePasswordActivity.class.getName(), screen(11));
        // Slide and the main-screen styles have no password screen of their own.
        for (int none : new int[]{0, 6, 7, 9}) {
            assertNull(LockStyleUtils.createStyleIntent(RuntimeEnvironment.getApplication(), none));
            assertTrue(LockStyleUtils.isDirectUnlockStyle(none));
        }
    }

    @Test
    public void aStyleMatchesOnlyItsKindOfPassword() {
        assertTrue(LockStyleUtils.isPasswordStyleMatched(11, 1));
        assertFalse(LockStyleUtils.isPasswordStyleMatched(11, 2));
        assertTrue(LockStyleUtils.isPasswordStyleMatched(4, 2));
        assertFalse(LockStyleUtils.isPasswordStyleMatched(1, 1));
        // A main-screen style shows the keypad or the grid its password asks for.
        assertTrue(LockStyleUtils.isNumberStyle(6, 1));
        assertTrue(LockStyleUtils.isPatternStyle(9, 2));
        assertTrue(LockStyleUtils.isPatternStyle(12, 2));
        assertFalse(LockStyleUtils.isPatternStyle(4, 2));
        assertFalse(LockStyleUtils.isNumberStyle(3, 1));
        assertTrue(LockStyleUtils.skipsPassword(0));
        assertFalse(LockStyleUtils.skipsPassword(1));
    }
}
