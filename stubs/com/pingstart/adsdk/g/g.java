package com.pingstart.adsdk.g;

import android.view.View;

import com.pingstart.adsdk.h.a_2;

/**
 * Stand-in for the PingStart multiple-native-ads loader (obfuscated as com.pingstart.adsdk.g.g):
 * a(ad, view) registers the view that shows ad; the stand-in tracks no impressions.
 */
public class g {
    public void a(a_2 ad, View view) {
    }
}
