package com.bribetix.scene.frame.patternphoto.activity;

import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPPicturePasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.PasswordSettingActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.PasswordSettingActivityTest;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** A new user's way: open the app, set a picture pattern, turn the screen off, unlock; the switch. */
@RunWith(RobolectricTestRunner.class)
public class LauncherLockScreenTest {
    private static final int[] L_SHAPE = {0, 3, 6, 7, 8};

    @Test
    public void theLauncherStartsTheLockScreenAndItsSwitchTurnsItOffAndOn() throws Exception {
        start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServiceController<?> service = startedService();
        assertEquals(320, ScreenConfig.getInstance().screenWidth);

        main.findViewById(R.id.open_password_setting).performClick();
        PasswordSettingActivity setting = Robolectric.buildActivity(PasswordSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PasswordSettingActivityTest.styleCell(setting, 0, 0).performClick();
        Intent editor = shadowOf(setting).getNextStartedActivity();
        LockPPictureStyleActivity style = Robolectric.buildActivity(LockPPictureStyleActivity.class, editor).setup().get();
        style.findViewById(R.id.float_button_apply).performClick();
        Requests.await(() -> shadowOf(style).peekNextStartedActivity() != null);
        Intent verify = shadowOf(style).getNextStartedActivity();
        Activity pattern = Robolectric.buildActivity(LockPPicturePasswordActivity.class, verify).setup().get();
        for (int i = 0; i < 2; i++) {
            PatternTestSupport.draw(pattern.findViewById(R.id.pattern_locker), L_SHAPE);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        pattern.findViewById(R.id.positive_button).performClick();
        shadowOf(style).receiveResult(verify, shadowOf(pattern).getResultCode(), null);
        shadowOf(setting).receiveResult(editor, shadowOf(style).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        List<android.support.v4.app.Fragment> fragments = setting.getSupportFragmentManager().getFragments();
        android.app.Dialog question = ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
        ((EditText) question.findViewById(R.id.ed_q)).setText("Rex");
        question.findViewById(R.id.save).performClick();
        // the "pattern set" flag is read again from the key file the screens wrote
        PatternTestSupport.resetKeyPaths();
        new LockPatternUtil(main);

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        PatternTestSupport.draw(window(LockScreen.class).findViewById(R.id.pattern_locker), L_SHAPE);
        ShadowLooper.idleMainLooper();
        assertNull(window(LockScreen.class));

        main.findViewById(R.id.active_locker).performClick();
        assertNotNull(shadowOf(main.getApplication()).getNextStoppedService());
        service.destroy();
        screenOffAgain();
        assertNull(window(LockScreen.class));
        main.findViewById(R.id.active_locker).performClick();
        startedService();
        screenOffAgain();
        assertNotNull(window(LockScreen.class));
    }

    private static void screenOffAgain() {
        send(new Intent(Intent.ACTION_SCREEN_ON));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
    }
}
