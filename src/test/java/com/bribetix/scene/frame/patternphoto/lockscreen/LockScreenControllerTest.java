package com.bribetix.scene.frame.patternphoto.lockscreen;

import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.DismissActivity;
import com.bribetix.scene.frame.patternphoto.database.SettingsStore;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockScreenControllerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = start();
    }

    @Test
    public void screenOffShowsTheOverlayAndDismissesTheKeyguard() {
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));

        assertNotNull(window(LockScreen.class));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(DismissActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rightPinUnlocksAndWrongPinIsRefused() throws Exception {
        new LockPatternUtil(app).savePassword("1234", 0);
        PatternTestSupport.resetKeyPaths();
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.setInt("UNLOCK_STYLE", 2);
        settings.setInt("UNLOCK_PASSWORD_STYLE", 1);
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        LockScreen overlay = window(LockScreen.class);
        View keypad = overlay.findViewById(R.id.digit_locker);

        typeDigits(keypad, "1111");
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(window(LockScreen.class));

        typeDigits(keypad, "1234");
        assertNull(window(LockScreen.class));
    }
}
