package com.bribetix.scene.frame.patternphoto.activity;

import static com.bribetix.scene.frame.patternphoto.PatternTestSupport.L_SHAPE;
import static com.bribetix.scene.frame.patternphoto.PatternTestSupport.Z_SHAPE;
import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPPicturePasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.PasswordSettingActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.PasswordSettingActivityTest;
import com.bribetix.scene.frame.patternphoto.activity.password.pattern.LockPatternActivity;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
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

/**
 * A new user's way: open the app, set a picture pattern (or a pattern through the pattern look),
 * turn the screen off, unlock; the switch.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherLockScreenTest {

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
        setPattern(pattern);
        shadowOf(style).receiveResult(verify, shadowOf(pattern).getResultCode(), null);
        shadowOf(setting).receiveResult(editor, shadowOf(style).getResultCode(), null);
        answerTheQuestion(setting);

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        unlock(L_SHAPE);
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

    @Test
    public void aPatternDrawnThroughThePatternLookBecomesTheLock() throws Exception {
        start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        startedService();
        main.findViewById(R.id.open_pattern_look).performClick();
        LockPatternActivity look = Robolectric.buildActivity(LockPatternActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        look.findViewById(R.id.float_button_edit).performClick();
        look.findViewById(R.id.button_apply).performClick();
        ShadowLooper.idleMainLooper();
        Intent draw = shadowOf(look).getNextStartedActivity();
        Activity pattern = Robolectric.buildActivity(LockPatternPasswordActivity.class, draw).setup().get();
        setPattern(pattern);
        shadowOf(look).receiveResult(draw, shadowOf(pattern).getResultCode(), null);
        // the question stays up until answered; its close saves the pattern as the lock
        assertEquals(Activity.RESULT_CANCELED, shadowOf(look).getResultCode());
        answerTheQuestion(look);
        assertEquals(Activity.RESULT_OK, shadowOf(look).getResultCode());
        assertEquals(1, PasswordStore.getInstance(main).getInt("UNLOCK_STYLE"));
        assertEquals(2, PasswordStore.getInstance(main).getInt("UNLOCK_PASSWORD_STYLE"));

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        unlock(Z_SHAPE);
        assertNotNull(window(LockScreen.class));
        unlock(L_SHAPE);
        assertNull(window(LockScreen.class));
    }

    /** Draws the L shape twice on a screen that sets a pattern, and saves it. */
    private static void setPattern(Activity pattern) throws Exception {
        for (int i = 0; i < 2; i++) {
            PatternTestSupport.draw(pattern.findViewById(R.id.pattern_locker), L_SHAPE);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        pattern.findViewById(R.id.positive_button).performClick();
        // the "pattern set" flag is read again from the key file before the question's close shows the lock: Robolectric's
        // file watcher (own thread) sends no CLOSE_WRITE, only a CREATE it may handle before the write
        PatternTestSupport.resetKeyPaths();
        new LockPatternUtil(pattern);
    }

    /** Answers the first-time question the screen shows. */
    private static void answerTheQuestion(FragmentActivity screen) throws Exception {
        ShadowLooper.idleMainLooper();
        List<android.support.v4.app.Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        android.app.Dialog question = ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
        ((EditText) question.findViewById(R.id.ed_q)).setText("Rex");
        question.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void unlock(int[] shape) {
        PatternTestSupport.draw(window(LockScreen.class).findViewById(R.id.pattern_locker), shape);
        ShadowLooper.idleMainLooper();
    }

    private static void screenOffAgain() {
        send(new Intent(Intent.ACTION_SCREEN_ON));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
    }
}
