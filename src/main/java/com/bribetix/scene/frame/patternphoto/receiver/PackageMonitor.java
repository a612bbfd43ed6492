package com.bribetix.scene.frame.patternphoto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;

/** Watches apps being installed or removed. Observers get the package name. */
public class PackageMonitor extends Observable {
    private static PackageMonitor instance;

    private PackageMonitor(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                setChanged();
                notifyObservers(intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null);
            }
        }, filter);
    }

    public static synchronized PackageMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new PackageMonitor(context.getApplicationContext());
        }
        return instance;
    }
}
