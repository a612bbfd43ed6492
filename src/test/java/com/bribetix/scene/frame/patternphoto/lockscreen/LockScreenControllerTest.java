package com.bribetix.scene.frame.patternphoto.lockscreen;

import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.DismissActivity;
import com.bribetix.scene.frame.patternphoto.activity.MainActivity;
import com.bribetix.scene.frame.patternphoto.database.SettingsStore;
import com.bribetix.scene.frame.patternphoto.activity.password.LockNumberPasswordActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.SlidingMyNameCellLayout;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertNotNull(window(LockScreen.class));

        typeDigits(keypad, "1234");
        assertNull(window(LockScreen.class));
    }

    @Test
    public void fourWrongPinsShowTheRecoveryPanel() throws Exception {
        View keypad = showPinPage("1234").findViewById(R.id.digit_locker);
        View recovery = window(LockScreen.class).findViewById(R.id.password_question_layout);
        for (int i = 0; i < 3; i++) {
            typeDigits(keypad, "9999");
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.INVISIBLE, recovery.getVisibility());
        typeDigits(keypad, "9999");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, recovery.getVisibility());
    }

    @Test
    public void timePasscodeUnlocksWhenOn() throws Exception {
        new com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences(app).setBoolean("TIME_PASSCODE", true);
        View keypad = showPinPage("1234").findViewById(R.id.digit_locker);
        String now = new java.text.SimpleDateFormat(
                android.text.format.DateFormat.is24HourFormat(app) ? "kkmm" : "hhmm").format(new java.util.Date());
        typeDigits(keypad, now);
        assertNull(window(LockScreen.class));
    }

    @Test
    public void patternUnlocksAgainstTheGestureKey() throws Exception {
        new LockPatternUtil(app).saveGesture(Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1),
                PatternCell.of(0, 2), PatternCell.of(1, 2)));
        PatternTestSupport.resetKeyPaths();
        SettingsStore.getInstance(app).setInt("UNLOCK_STYLE", 1);
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        View grid = window(LockScreen.class).findViewById(R.id.pattern_locker);

        PatternTestSupport.draw(grid, 0, 3, 6);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNotNull(window(LockScreen.class));

        PatternTestSupport.draw(grid, 0, 1, 2, 5);
        ShadowLooper.idleMainLooper();
        assertNull(window(LockScreen.class));
    }

    @Test
    public void overlayHidesDuringACallAndComesBackAfter() {
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertNull(window(LockScreen.class));

        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertNotNull(window(LockScreen.class));
    }

    @Test
    public void noOverlayWithoutTheOverlayPermissionOrWhenTheLockerIsOff() {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(window(LockScreen.class));

        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        new com.bribetix.scene.frame.patternphoto.util.SettingsStore(app).putBoolean("active_locker_preference", false);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(window(LockScreen.class));
    }

    @Test
    public void slidePageFollowsTheMainScreenStyleAndShowsClockAndBattery() {
        SettingsStore.getInstance(app).setInt("MAIN_SCREEN_STYLE", 1);
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        LockScreen overlay = window(LockScreen.class);
        assertNotNull(LockScreen.workSpace.getSlidingCellLayout());
        assertTrue(LockScreen.workSpace.getSlidingCellLayout() instanceof SlidingMyNameCellLayout);

        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 55)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals("55%", ((TextView) overlay.findViewById(R.id.battery_text)).getText().toString());
        assertTrue(((TextView) overlay.findViewById(R.id.timeDisplayForeground)).getText().length() > 0);
    }

    @Test
    public void aDragTakenOverFromTheSearchBoxMovesThePagesFromWhereTheyAre() {
        Robolectric.buildActivity(MainActivity.class).setup();
        startedService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        LockScreen overlay = window(LockScreen.class);
        int[] box = new int[2];
        overlay.findViewById(R.id.solo_scene_search_edit).getLocationInWindow(box);
        int from = LockScreen.workSpace.getScrollX();
        long t = SystemClock.uptimeMillis();
        // the box takes the press; past the slop the pages take the drag, then move 50 with it
        int[] xs = {box[0] + 200, box[0] + 100, box[0] + 50};
        for (int i = 0; i < xs.length; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    xs[i], box[1] + 10, 0));
        }
        assertEquals(from + 50, LockScreen.workSpace.getScrollX());
    }

    @Test
    public void backupPasswordRecoversAndOpensThePasswordSetup() throws Exception {
        new com.bribetix.scene.frame.patternphoto.util.SettingsStore(app).putBoolean("AUTO_START_DIY", true);
        new LockPatternUtil(app).saveBackup("5678");
        LockScreen overlay = showPinPage("1234");

        overlay.findViewById(R.id.backup_password_button).performClick();
        ((EditText) overlay.findViewById(R.id.password_entry)).setText("0000");
        overlay.findViewById(R.id.positive_button).performClick();
        assertEquals(app.getString(R.string.lockbackup_password_wrong),
                ((TextView) overlay.findViewById(R.id.password_notice)).getText().toString());

        ((EditText) overlay.findViewById(R.id.password_entry)).setText("5678");
        overlay.findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(window(LockScreen.class));
        assertPasswordSetupStarted();
    }

    @Test
    public void securityAnswerRecovers() throws Exception {
        new com.bribetix.scene.frame.patternphoto.util.SettingsStore(app).setUnlockQuestion("blue");
        LockScreen overlay = showPinPage("1234");

        overlay.findViewById(R.id.security_forget_button).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.password_security_layout).getVisibility());
        ((EditText) overlay.findViewById(R.id.password_security_entry)).setText("Blue");
        overlay.findViewById(R.id.security_ok_button).performClick();
        assertNotNull(window(LockScreen.class));

        ((EditText) overlay.findViewById(R.id.password_security_entry)).setText("blue");
        overlay.findViewById(R.id.security_ok_button).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(window(LockScreen.class));
        assertPasswordSetupStarted();
    }

    @Test
    public void tappedMessageAsksForThePinThenOpensItsApp() throws Exception {
        LockScreen overlay = showPinPage("1234");
        send(new Intent(com.bribetix.scene.frame.patternphoto.util.Constants.SHOW_NOTIFICATION_ACTION)
                .putExtra("EXTRA_TITLE", "Ann").putExtra("EXTRA_CONTENT_TEXT", "See you")
                .putExtra("EXTRA_PKGNAME", "com.android.mms").putExtra("EXTRA_PKGNAME_ID", "sms-1"));
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) overlay.findViewById(R.id.message_layout);
        list.measure(0, 0);
        list.layout(0, 0, 720, 400);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(window(LockScreen.class));

        typeDigits(overlay.findViewById(R.id.digit_locker), "1234");
        assertNull(window(LockScreen.class));
        Intent started;
        while ((started = Shadows.shadowOf(app).getNextStartedActivity()) != null
                && !"vnd.android-dir/mms-sms".equals(started.getType())) {
        }
        assertNotNull(started);
    }

    private LockScreen showPinPage(String pin) throws Exception {
        new LockPatternUtil(app).savePassword(pin, 0);
        PatternTestSupport.resetKeyPaths();
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.setInt("UNLOCK_STYLE", 2);
        settings.setInt("UNLOCK_PASSWORD_STYLE", 1);
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        return window(LockScreen.class);
    }

    private void assertPasswordSetupStarted() {
        Intent started;
        while ((started = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (LockNumberPasswordActivity.class.getName().equals(started.getComponent().getClassName())) {
                assertTrue(started.getBooleanExtra("PASSWORD_SET_TITLE", false));
                return;
            }
        }
        throw new AssertionError("the password setup was not started");
    }
}
