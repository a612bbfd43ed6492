package com.bribetix.scene.frame.patternphoto.util;

/** Base of the app's native-ad managers: the listener they report to. */
public abstract class BaseAdManager {
    protected AdListener listener;

    public interface AdListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdLoaded(com.pingstart.adsdk.h.a_2 ad);

        void onAdFailed();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
