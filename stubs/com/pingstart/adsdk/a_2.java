// Stand-in for the PingStart ad SDK's start-up call (an ad network no registry serves).
// It records the app id it was started with; the ad stand-ins under com.pingstart serve plain ads.
package com.pingstart.adsdk;

import android.content.Context;

public class a_2 {
    static String appId;

    public static void a(Context context, String id) {
        appId = id;
    }
}
