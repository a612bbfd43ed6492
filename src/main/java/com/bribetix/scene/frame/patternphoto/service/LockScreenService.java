package com.bribetix.scene.frame.patternphoto.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenController;

/** The long-running service that keeps the lock screen alive. */
public class LockScreenService extends Service {
    private static LockScreenService running;

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
        LockScreenController.getInstance(this).registerReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = null;
        LockScreenController.getInstance(this).releaseReceivers();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts, stops and looks up the service for the app (LockerApplication.lockerService). */
    public static class Handle {
        private final Context context;

        public Handle(Context context) {
            this.context = context.getApplicationContext();
        }

        /** The service instance of this process, or null when none is created. */
        public LockScreenService getService() {
            return running;
        }

        /** Whether the system lists the service as running. */
        public boolean isRunning() {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (LockScreenService.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
            return false;
        }

        public void start() {
            context.startService(new Intent(context, LockScreenService.class));
        }

        public void stop() {
            context.stopService(new Intent(context, LockScreenService.class));
        }
    }
}
