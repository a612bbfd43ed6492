package com.talvivia.android.lib.ad.banner;

import com.talvivia.android.lib.ad.base.AdCallback;

/**
 * Define the callback of Banner Ad format.
 */
public interface BannerCallback extends AdCallback {
    /**
     * Called when Banner Ad is loaded.
     */
    void onLoaded();

    /**
     * Called when user Closed the ad.
     */
    void onClosed();
}
