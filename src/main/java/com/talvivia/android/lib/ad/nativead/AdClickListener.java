/*
 * Turns native-ad events into NativeCallback calls. Each event first updates the inherited loaded
 * flag, then reaches the listener only if one is set. A successful load passes this object along
 * with the ad list, so the receiver can later call registerView on it.
 */
package com.talvivia.android.lib.ad.nativead;

import android.view.View;

import com.talvivia.android.lib.ad.base.AdsManager;
import com.pingstart.adsdk.e.d_2;
import com.pingstart.adsdk.g.g;
import com.pingstart.adsdk.h.a_2;

import java.util.List;

public class AdClickListener extends AdsManager implements d_2 {
    private g loader;

    private NativeCallback listener;

    /**
     * The constructor is private, so instances can only be created from within this class.
     */
    private AdClickListener() {
    }

    @Override
    public void onAdLoaded(List<a_2> ad) {
        // The flag is set before the listener runs, so the flag already reads true inside
        // onLoaded.
        loaded = true;
        if (listener != null) {
            listener.onLoaded(this, ad);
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

    public void registerView(a_2 ad, View view) {
        if (loader != null) {
            loader.a(ad, view);
        }
    }
}
