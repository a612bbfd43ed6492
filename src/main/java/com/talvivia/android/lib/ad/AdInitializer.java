package com.talvivia.android.lib.ad;

import android.content.Context;

/**
 * Initializer for Ad.
 */
public class AdInitializer {
    /**
     * Initializes the ad SDK.
     * @param context The context
     * @param appId Your app id
     */
    public static void init(Context context, String appId) {
        // Delegates entirely to the ad SDK; appId is passed on unchanged.
        com.pingstart.adsdk.a_2.a(context, appId);
    }
}
