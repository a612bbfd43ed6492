package com.talvivia.android.lib.ad.banner;

import android.content.Context;

import com.talvivia.android.lib.ad.base.AdCallback;
import com.talvivia.android.lib.ad.base.AdsManager;
import com.pingstart.adsdk.e.c_2;
import com.pingstart.adsdk.g.f;

/**
 * Implement the banner Ad format.
 */
public class BannerAd extends AdsManager implements c_2 {
    private f loader;
    private BannerCallback listener;

    /**
     * Load the Ad for banner Ad.
     * @param context The context you can pass to load the Ad.
     * @param placementId The placement id of the Ad.
     * @param callback The callback you should override for control your Ad process.
     */
    public void load(Context context, String placementId, AdCallback callback) {
        // Throws ClassCastException unless callback is a BannerCallback; a null callback means
        // events are not forwarded.
        listener = (BannerCallback) callback;
        // Each call builds a new loader without releasing the previous one, so call destroy()
        // before loading again.
        loader = new f(context, placementId);
        loader.a(this);
        loader.a();
    }

    /**
     * Destroy the Ad for banner Ad.
     */
    public void destroy() {
        // Clears state, detaches this object from the loader and drops both references. After
        // this, every handler finds listener null and forwards nothing.
        loaded = false;
        if (loader != null) {
            loader.a((c_2) null);
            loader.c();
            loader = null;
        }
        listener = null;
    }

    @Override
    public void onAdClosed() {
        loaded = false;
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onAdLoaded() {
        loaded = true;
        if (listener != null) {
            listener.onLoaded();
        }
    }

    @Override
    public void onAdError(String error) {
        loaded = false;
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onClicked();
        }
    }

    /**
     * Does nothing before load() or after destroy().
     */
    public void pause() {
        if (loader != null) {
            loader.b();
        }
    }
}
