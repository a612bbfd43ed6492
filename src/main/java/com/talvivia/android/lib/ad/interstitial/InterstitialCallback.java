package com.talvivia.android.lib.ad.interstitial;

import com.talvivia.android.lib.ad.base.AdCallback;
import com.pingstart.adsdk.h.a_2;

/**
 * Define the callback of Interstitial Ad format.
 */
public interface InterstitialCallback extends AdCallback {
    /**
     * Called when Interstitial Ad is loaded.
     */
    void onLoaded(a_2 ad);
}
