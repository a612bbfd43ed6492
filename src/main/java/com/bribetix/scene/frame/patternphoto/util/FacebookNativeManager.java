package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;

import com.talvivia.android.lib.ad.interstitial.InterstitialCallback;
import com.talvivia.android.lib.ad.interstitial.ViewClickListener;

/**
 * The app's ad manager of this kind, one per process. It loads one native ad when created and
 * keeps it, with the loader that registers its views, for the ad cards.
 */
public class FacebookNativeManager {
    private static final String PLACEMENT_ID = "1692";
    private static FacebookNativeManager instance;
    private final Context context;
    private ViewClickListener loader;
    private com.pingstart.adsdk.h.a_2 nativeAd;

    private FacebookNativeManager(Context context) {
        this.context = context.getApplicationContext();
        load();
    }

    public static synchronized FacebookNativeManager getInstance(Context context) {
        if (instance == null) {
            instance = new FacebookNativeManager(context);
        }
        return instance;
    }

    private void load() {
        loader = new ViewClickListener();
        loader.load(context, PLACEMENT_ID, new InterstitialCallback() {
            @Override
            public void onLoaded(com.pingstart.adsdk.h.a_2 ad) {
                nativeAd = ad;
            }

            @Override
            public void onClicked() {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /** The loaded ad, or null while none is. */
    public com.pingstart.adsdk.h.a_2 getNativeAd() {
        return nativeAd;
    }

    public ViewClickListener getLoader() {
        return loader;
    }

    /** Releases the loader and drops the ad. */
    public void destroy() {
        loader.destroy();
        nativeAd = null;
    }
}
