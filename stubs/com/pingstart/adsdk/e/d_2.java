package com.pingstart.adsdk.e;

import com.pingstart.adsdk.h.a_2;

import java.util.List;

/**
 * Stand-in for the PingStart multiple-native-ads listener (obfuscated as com.pingstart.adsdk.e.d_2).
 */
public interface d_2 {
    void onAdLoaded(List<a_2> ads);

    void onAdError(String error);

    void onAdClicked();
}
