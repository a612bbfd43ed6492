package com.bribetix.scene.frame.patternphoto.lockscreen;

import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.WindowAdView;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockScreenExtrasTest {
    private Application app;

    /** A call log holding one unseen missed call. */
    public static class MissedCallLog extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (args != null && String.valueOf(CallLog.Calls.MISSED_TYPE).equals(args[0])) {
                cursor.addRow(new Object[]{"5550100", "Ann", 1000L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = start();
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    private RecyclerView messages() {
        return (RecyclerView) window(LockScreen.class).findViewById(R.id.message_layout);
    }

    @Test
    public void appNoticeShowsInTheMessageList() {
        Shadows.shadowOf(app.getPackageManager()).setApplicationIcon("com.example.mail", new ColorDrawable(Color.BLUE));
        send(new Intent(Constants.SHOW_NOTIFICATION_ACTION)
                .putExtra("EXTRA_TITLE", "Mail").putExtra("EXTRA_CONTENT_TEXT", "Lunch at noon?")
                .putExtra("EXTRA_PKGNAME", "com.example.mail").putExtra("EXTRA_PKGNAME_ID", "mail-1"));
        assertEquals(1, messages().getAdapter().getItemCount());

        // the same notice again replaces its row; one without text is not shown
        send(new Intent(Constants.SHOW_NOTIFICATION_ACTION)
                .putExtra("EXTRA_TITLE", "Mail").putExtra("EXTRA_CONTENT_TEXT", "Lunch at one?")
                .putExtra("EXTRA_PKGNAME", "com.example.mail").putExtra("EXTRA_PKGNAME_ID", "mail-1"));
        send(new Intent(Constants.SHOW_NOTIFICATION_ACTION).putExtra("EXTRA_TITLE", "Empty")
                .putExtra("EXTRA_PKGNAME", "com.example.mail").putExtra("EXTRA_PKGNAME_ID", "mail-2"));
        assertEquals(1, messages().getAdapter().getItemCount());
    }

    @Test
    public void missedCallShowsAfterTheCall() throws Exception {
        Robolectric.setupContentProvider(MissedCallLog.class, CallLog.AUTHORITY);
        new SettingsStore(app).putBoolean("NOTIFICATION_PREVIEW", true);
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (int i = 0; i < 50 && messages().getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, messages().getAdapter().getItemCount());
        messages().measure(0, 0);
        messages().layout(0, 0, 720, 400);
        TextView title = (TextView) messages().getChildAt(0).findViewById(R.id.message_title);
        assertEquals("Ann", title.getText().toString());
    }

    @Test
    public void cameraTapStartsTheCameraAndHidesTheLock() {
        send(new Intent(Constants.CAMERA_CILICK_ACTION).putExtra("ACTION_OPEN_CAMERA", 1));
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        while (started != null && !MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(started.getAction())) {
            started = Shadows.shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(window(LockScreen.class));
    }

    @Test
    public void cleanWritesTheCleanTimeAndShowsTheResult() {
        send(new Intent(Constants.CLEAN_MOBILE_ACTION));
        assertTrue(new SettingsStore(app).getLong("KEY_LAST_CLEAN_TIME", 0L) > 0L);
        assertNotNull(window(WindowAdView.class));
    }

    @Test
    public void nativeAdNoticeAppearsAndRefreshesHourly() {
        send(new Intent(Constants.lockscreen_ad_action).putExtra("CHANGE_WALLPAPER_TYPE", 1000002));
        assertEquals(1, messages().getAdapter().getItemCount());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the configuration alarm is set too
        assertTrue(Shadows.shadowOf(alarms).getScheduledAlarms().stream().anyMatch(a -> a.interval == 60 * 60 * 1000L));
    }

    @Test
    public void returnsToTheLockerWhenTheRingtoneModeEnds() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(AudioManager.MODE_RINGTONE);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(window(LockScreen.class));

        audio.setMode(AudioManager.MODE_NORMAL);
        for (int i = 0; i < 50 && window(LockScreen.class) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(window(LockScreen.class));
    }

    @Test
    public void updateNoticeShowsWhenANewerVersionIsPushed() {
        BasedPreferences prefs = new BasedPreferences(app);
        prefs.setBoolean("push", true);
        prefs.setInt("version_code", 100000);
        send(new Intent(Constants.UNLOCK_LAUNCHER_ACTION));
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, messages().getAdapter().getItemCount());
        assertTrue(prefs.getLong("UPDATE_LOCKER_NOTICE_TIME", 0L) > 0L);
    }

    private void top(String packageName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(packageName, 1, null);
        info.pkgList = new String[]{packageName};
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(info));
    }

    @Test
    public void returnsToTheLockerWhenTheAlarmClockGivesWayToHome() throws Exception {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.home";
        home.activityInfo.name = "Home";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        top("com.android.deskclock");
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(window(LockScreen.class));

        top("com.example.home");
        for (int i = 0; i < 50 && window(LockScreen.class) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(window(LockScreen.class));
        // the return broadcasts end once the locker is back
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        int sent = Shadows.shadowOf(app).getBroadcastIntents().size();
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        assertEquals(sent, Shadows.shadowOf(app).getBroadcastIntents().size());
    }
}
