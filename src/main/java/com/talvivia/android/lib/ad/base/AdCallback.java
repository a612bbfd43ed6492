package com.talvivia.android.lib.ad.base;

/**
 * Ad callback for different ad format.
 */
public interface AdCallback {
    /**
     * Called when click the Ad
     */
    void onClicked();

    /**
     * Called when load the Ad is error
     * @param error load error message
     */
    void onError(String error);
}
