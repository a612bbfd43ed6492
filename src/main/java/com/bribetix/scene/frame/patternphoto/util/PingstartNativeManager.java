package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;

import com.pingstart.adsdk.e.e;
import com.pingstart.adsdk.g.h;
import com.pingstart.adsdk.h.a_2;

/** Loads the lock screen's native ad (PingStart) and hands it to the listener; one per process. */
public class PingstartNativeManager extends BaseAdManager implements e {
    private static final String PLACEMENT_ID = "lockscreen_native";
    private static PingstartNativeManager instance;
    private final Context context;
    private h loader;

    private PingstartNativeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PingstartNativeManager getInstance(Context context) {
        if (instance == null) {
            instance = new PingstartNativeManager(context);
        }
        return instance;
    }

    public void load() {
        loader = new h(context, PLACEMENT_ID);
        loader.a(this);
        loader.a();
    }

    public void destroy() {
        if (loader != null) {
            loader.c();
            loader = null;
        }
    }

    @Override
    public void onAdLoaded(a_2 ad) {
        if (listener != null) {
            listener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdError(String error) {
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }
}
