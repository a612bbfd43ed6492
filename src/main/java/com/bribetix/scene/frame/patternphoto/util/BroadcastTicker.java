/*
 * Repeatedly broadcasts an intent with the Constants.AUDIO_RETURN_LOCKER action, every 150 ms from
 * startTicker until stopTicker. On API 21 and up a background thread loops on the static running
 * flag; below that, a repeating AlarmManager alarm fires the same broadcast, the first one after
 * 500 ms. stopTicker clears the flag and cancels the alarm, so it ends either path. A separate
 * flag records whether the last value given to setState was 2 or 3.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

// Sends a broadcast every 150 ms while started.
public class BroadcastTicker {
    private static boolean running;
    private static boolean isActive;
    private Context context;
    private static BroadcastTicker instance;
    /**
     * Creates the instance on the first call only; later calls ignore their context, so the first
     * context is kept for as long as the static instance lives.
     */
    public static BroadcastTicker getInstance(Context context) {
        if(instance == null) {
            instance = new BroadcastTicker(context);
        }
        return instance;
    }

    private BroadcastTicker(Context context) {
        this.context = context;
        isActive = false;
    }

    public static boolean isStateOne(int state) {
        return state == 1;
    }
    /**
     * True for any value outside 1 to 3, for example 0 or 4.
     */
    public static boolean isOtherState(int state) {
        return (state != 2 && state != 3 && state != 1);
    }

    public boolean isRunning() {
        return isActive;
    }

    public void setState(int state) {
        isActive = (state == 3 || state == 2);
    }
    @SuppressWarnings("ConstantConditions")
    public void startTicker() {
        if(Build.VERSION.SDK_INT >= 21) {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while(running) {
                        try
                        {
                            Thread.sleep(150L);
                        }
                        catch(InterruptedException e)
                        {
                            // An interrupt is only logged; the loop goes on and still sends this
                            // tick's broadcast.
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(Constants.AUDIO_RETURN_LOCKER);
                        context.sendBroadcast(intent);
                    }
                }
            }).start();
        }
        else
        {
            Intent intent = new Intent(Constants.AUDIO_RETURN_LOCKER);
            // Uses the same action, request code 0 and flags 0 as stopTicker, so the PendingIntent
            // built there matches this one and cancel removes the alarm.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, 0);
            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).setRepeating(1, System.currentTimeMillis() + 500L, 150L, broadcast);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void stopTicker() {
        running = false;
        Intent intent = new Intent(Constants.AUDIO_RETURN_LOCKER);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, 0);
        ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
    }
}
