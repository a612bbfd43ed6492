package com.talvivia.android.lib.ad.interstitial;

import android.content.Context;
import android.view.View;

import com.talvivia.android.lib.ad.base.AdCallback;
import com.talvivia.android.lib.ad.base.AdsManager;
import com.pingstart.adsdk.e.e;
import com.pingstart.adsdk.g.h;
import com.pingstart.adsdk.h.a_2;

public class ViewClickListener extends AdsManager implements e {

    private h loader;

    private InterstitialCallback listener;

    private a_2 ad;
    private Context context;

    /**
     * Load the Ad for interstitial Ad.
     * @param context The context you can pass to load the Ad.
     * @param placementId The placement id of the Ad.
     * @param callback The callback you should override for control your Ad process.
     */
    public void load(Context context, String placementId, AdCallback callback) {
        // Throws ClassCastException unless callback is an InterstitialCallback; a null callback
        // means events are not forwarded.
        listener = (InterstitialCallback) callback;
        this.context = context;
        // Each call builds a new loader without releasing the previous one, so call destroy()
        // before loading again.
        loader = new h(context, placementId);
        loader.a(this);
        loader.a();
    }

    /**
     * Destroy the Ad for interstitial Ad.
     */
    public void destroy() {
        // Detaches this object, then makes the same b() call pause() uses, calls c(), and drops
        // the loader, so a second call does nothing more.
        loaded = false;
        if (loader != null) {
            loader.a((e) null);
            loader.b();
            loader.c();
            loader = null;
        }
        listener = null;
    }

    @Override
    public void onAdLoaded(a_2 ad) {
        loaded = true;
        // The latest ad is kept; neither destroy() nor an error clears it.
        this.ad = ad;
        if (listener != null) {
            listener.onLoaded(ad);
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
    public void registerView(View view) {
        if (loader != null) {
            loader.a(view);
        }
    }

    public void pause() {
        if (loader != null) {
            loader.b();
        }
    }
}
