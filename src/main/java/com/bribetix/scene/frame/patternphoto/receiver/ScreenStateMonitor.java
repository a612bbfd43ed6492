package com.bribetix.scene.frame.patternphoto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;

/**
 * Watches the screen turning on and off. Observers get a Boolean (true for on); the clock views
 * get the same value through the "custome_scrren_on_off" broadcast.
 */
public class ScreenStateMonitor extends Observable {
    public static boolean screenOn = true;
    private static ScreenStateMonitor instance;

    private ScreenStateMonitor(final Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                Intent state = new Intent("custome_scrren_on_off");
                state.putExtra("custome_scrren_on_off", screenOn);
                context.sendBroadcast(state);
                setChanged();
                notifyObservers(screenOn);
            }
        }, filter);
    }

    public static synchronized ScreenStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateMonitor(context.getApplicationContext());
        }
        return instance;
    }
}
