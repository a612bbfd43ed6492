package com.pingstart.adsdk.g;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pingstart.adsdk.e.c_2;

/**
 * Stand-in for the PingStart banner (obfuscated as com.pingstart.adsdk.g.f): a() loads, answering
 * onAdLoaded on the main thread; b() pauses; c() destroys.
 */
public class f {
    private final String placementId;
    private c_2 listener;
    private boolean destroyed;

    public f(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(c_2 listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void b() {
    }

    public void c() {
        destroyed = true;
        listener = null;
    }
}
