package com.bribetix.scene.frame.patternphoto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.bribetix.scene.frame.patternphoto.preferences.BatteryPreferences;

import java.util.Observable;

/**
 * Watches the battery. Observers get a BatteryStatus; the last level and status are kept under
 * BATTERY_LEVEL and BATTERY_STATUS for views that show before the next change.
 */
public class BatteryMonitor extends Observable {
    private static BatteryMonitor instance;

    public static class BatteryStatus {
        /** One of BatteryManager.BATTERY_STATUS_*. */
        public int status;
        /** Percent, 0 to 100. */
        public int level;
    }

    private BatteryMonitor(final Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                BatteryStatus status = new BatteryStatus();
                status.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                status.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
                BatteryPreferences preferences = BatteryPreferences.getInstance(context);
                preferences.setInt("BATTERY_LEVEL", status.level);
                preferences.setInt("BATTERY_STATUS", status.status);
                setChanged();
                notifyObservers(status);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static synchronized BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor(context.getApplicationContext());
        }
        return instance;
    }
}
