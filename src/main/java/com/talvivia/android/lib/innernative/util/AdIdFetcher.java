package com.talvivia.android.lib.innernative.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Asks Google Play services for the advertising id off the main thread and stores it for later
 * requests. Without Play services in the app, nothing is stored.
 */
public class AdIdFetcher {

    public static void requestAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                            .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    String id = (String) info.getClass().getMethod("getId").invoke(info);
                    if (!TextUtils.isEmpty(id)) {
                        PrefsUtils.setGaid(context, id);
                    }
                } catch (Throwable e) {
                    Logger.log("innternative", "no advertising id: " + e);
                }
            }
        }).start();
    }
}
