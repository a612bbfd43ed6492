package com.bribetix.scene.frame.patternphoto.lockscreen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.receiver.BatteryMonitor;
import com.bribetix.scene.frame.patternphoto.receiver.PackageMonitor;
import com.bribetix.scene.frame.patternphoto.receiver.PhoneStateMonitor;
import com.bribetix.scene.frame.patternphoto.receiver.ScreenStateMonitor;
import com.bribetix.scene.frame.patternphoto.service.LockScreenService;
import com.bribetix.scene.frame.patternphoto.util.AdManager;
import com.bribetix.scene.frame.patternphoto.util.PingstartNativeManager;
import com.bribetix.scene.frame.patternphoto.util.WindowAdManager;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the lock service on a fresh application (its singletons cleared), sends the broadcasts
 * Android would, and finds the overlay among the windows added.
 */
public final class LockScreenTestSupport {
    private LockScreenTestSupport() {
    }

    public static Application start() throws Exception {
        for (Class<?> c : new Class<?>[]{LockScreenController.class, ScreenStateMonitor.class,
                PhoneStateMonitor.class, BatteryMonitor.class, PackageMonitor.class,
                PingstartNativeManager.class, AdManager.class, WindowAdManager.class, ScreenConfig.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        PatternTestSupport.resetKeyPaths();
        ShadowSettings.setCanDrawOverlays(true);
        return RuntimeEnvironment.getApplication();
    }

    public static LockScreenService startService() {
        return Robolectric.buildService(LockScreenService.class).create().get();
    }

    /** Creates the lock service as Android does when the app has asked to start it. */
    public static ServiceController<LockScreenService> startedService() {
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        org.junit.Assert.assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(LockScreenService.class, started).create();
    }

    public static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /** The lock screen overlay, laid out at 720x1280, or null when none is shown. */
    public static <T extends View> T window(Class<T> type) {
        for (View v : windows()) {
            if (type.isInstance(v)) {
                if (v.getWidth() == 0) {
                    v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                    v.layout(0, 0, 720, 1280);
                }
                return type.cast(v);
            }
        }
        return null;
    }

    /** Taps a point of the view (its own coordinates). */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Types digits on a 3x4 keypad (1-9 in rows, 0 below 8). */
    public static void typeDigits(View keypad, String digits) {
        float cell = keypad.getMeasuredWidth() / 3f;
        for (char c : digits.toCharArray()) {
            int d = c - '0';
            int row = d == 0 ? 3 : (d - 1) / 3;
            int col = d == 0 ? 1 : (d - 1) % 3;
            tap(keypad, (col + 0.5f) * cell, (row + 0.5f) * cell);
        }
        ShadowLooper.idleMainLooper();
    }
}
