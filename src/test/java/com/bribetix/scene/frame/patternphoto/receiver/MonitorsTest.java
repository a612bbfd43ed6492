package com.bribetix.scene.frame.patternphoto.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.bribetix.scene.frame.patternphoto.preferences.BatteryPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {
    private Application app;
    private final List<Object> seen = new ArrayList<Object>();
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object data) {
            seen.add(data);
        }
    };

    /** The monitors are process singletons; each test gets a fresh application. */
    static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{ScreenStateMonitor.class, PhoneStateMonitor.class,
                BatteryMonitor.class, PackageMonitor.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void screenOffReachesObserversAndTheClockBroadcast() {
        ScreenStateMonitor.getInstance(app).addObserver(observer);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();

        assertEquals(1, seen.size());
        assertEquals(Boolean.FALSE, seen.get(0));
        assertFalse(ScreenStateMonitor.screenOn);
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        Intent clock = sent.get(sent.size() - 1);
        assertEquals("custome_scrren_on_off", clock.getAction());
        assertFalse(clock.getBooleanExtra("custome_scrren_on_off", true));
    }

    @Test
    public void callStateIsTrueWhileRingingAndFalseWhenIdle() {
        PhoneStateMonitor.getInstance(app).addObserver(observer);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        ShadowLooper.idleMainLooper();

        assertEquals(2, seen.size());
        assertEquals(Boolean.TRUE, seen.get(0));
        assertEquals(Boolean.FALSE, seen.get(1));
    }

    @Test
    public void batteryLevelIsScaledToPercentAndKeptForTheBatteryPlugin() {
        BatteryMonitor.getInstance(app).addObserver(observer);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();

        BatteryMonitor.BatteryStatus status = (BatteryMonitor.BatteryStatus) seen.get(0);
        assertEquals(60, status.level);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, status.status);
        assertEquals(60, BatteryPreferences.getInstance(app).getInt("BATTERY_LEVEL", 0));
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, BatteryPreferences.getInstance(app).getInt("BATTERY_STATUS", 0));
    }
}
