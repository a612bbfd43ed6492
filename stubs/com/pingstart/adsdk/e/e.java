package com.pingstart.adsdk.e;

import com.pingstart.adsdk.h.a_2;

/**
 * Stand-in for the PingStart native-ad listener (obfuscated as com.pingstart.adsdk.e.e).
 */
public interface e {
    void onAdLoaded(a_2 ad);

    void onAdError(String error);

    void onAdClicked();
}
