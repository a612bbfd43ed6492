package com.talvivia.android.lib.ad.base;

/**
 * Base class for every ad format.
 */
public abstract class AdsManager {
    /**
     * The state is if the Ad is loaded.
     * If the ad is loaded, it will be true.
     * If not, it will be false.
     */
    protected boolean loaded = false;
}
