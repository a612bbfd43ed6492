package com.bribetix.scene.frame.patternphoto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import java.util.Observable;

/** Watches the call state. Observers get a Boolean: true while a call rings or is active. */
public class PhoneStateMonitor extends Observable {
    private static PhoneStateMonitor instance;

    private PhoneStateMonitor(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (state != null) {
                    setChanged();
                    notifyObservers(!TelephonyManager.EXTRA_STATE_IDLE.equals(state));
                }
            }
        }, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    public static synchronized PhoneStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new PhoneStateMonitor(context.getApplicationContext());
        }
        return instance;
    }
}
