package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;
import android.view.View;

import com.pingstart.adsdk.e.e;
import com.pingstart.adsdk.g.h;
import com.pingstart.adsdk.h.a_2;

/**
 * The app's native-ad manager for the clean result, one per process: loadPlacement asks PingStart
 * for an ad, getNativeAd hands it out once loaded, registerView makes a view report its click
 * (which closes the clean overlay).
 */
public class AdManager implements e {
    private static AdManager instance;
    private final Context context;
    private h loader;
    private a_2 nativeAd;
    private WindowAdManager callback;

    private AdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    public void setCallback(WindowAdManager callback) {
        this.callback = callback;
    }

    public void loadPlacement(String placementId) {
        destroy();
        loader = new h(context, placementId);
        loader.a(this);
        loader.a();
    }

    public a_2 getNativeAd() {
        return nativeAd;
    }

    public void registerView(View view) {
        if (loader != null && view != null) {
            loader.a(view);
        }
    }

    public void destroy() {
        if (loader != null) {
            loader.c();
            loader = null;
        }
        nativeAd = null;
    }

    @Override
    public void onAdLoaded(a_2 ad) {
        nativeAd = ad;
    }

    @Override
    public void onAdError(String error) {
        nativeAd = null;
    }

    @Override
    public void onAdClicked() {
        if (callback != null) {
            callback.postMessage(393225);
        }
    }
}
