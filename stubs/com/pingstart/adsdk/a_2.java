package com.pingstart.adsdk;

import android.content.Context;

/**
 * Stand-in for the PingStart ad SDK's entry point (obfuscated as com.pingstart.adsdk.a_2):
 * a(context, appId) starts the SDK; the stand-in only keeps the app id.
 */
public class a_2 {
    public static String appId;

    public static void a(Context context, String appId) {
        a_2.appId = appId;
    }
}
