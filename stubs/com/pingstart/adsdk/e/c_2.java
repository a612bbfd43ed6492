package com.pingstart.adsdk.e;

/**
 * Stand-in for the PingStart banner listener (obfuscated as com.pingstart.adsdk.e.c_2).
 */
public interface c_2 {
    void onAdLoaded();

    void onAdError(String error);

    void onAdClicked();

    void onAdClosed();
}
