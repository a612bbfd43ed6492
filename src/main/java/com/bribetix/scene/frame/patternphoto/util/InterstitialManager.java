package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;
import android.widget.Toast;

import com.pingstart.adsdk.h.a_2;
import com.talvivia.android.lib.ad.interstitial.InterstitialCallback;
import com.talvivia.android.lib.ad.interstitial.ViewClickListener;

/**
 * The app's interstitial, one per process. It starts loading when first asked for; isReady() is
 * true once an ad has arrived, and show() shows it and loads the next.
 */
public class InterstitialManager implements InterstitialCallback {
    private static InterstitialManager instance;
    private final Context context;
    private final ViewClickListener loader = new ViewClickListener();
    private a_2 ad;

    private InterstitialManager(Context context) {
        this.context = context.getApplicationContext();
        loader.load(this.context, "YOUR_INTERSTITIAL_SLOT_ID", this);
    }

    public static synchronized InterstitialManager getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialManager(context);
        }
        return instance;
    }

    public boolean isReady() {
        return ad != null;
    }

    public void show() {
        if (ad != null) {
            Toast.makeText(context, ad.getTitle() + "\n" + ad.getDescription(), Toast.LENGTH_LONG).show();
            ad = null;
            loader.destroy();
            loader.load(context, "YOUR_INTERSTITIAL_SLOT_ID", this);
        }
    }

    @Override
    public void onLoaded(a_2 ad) {
        this.ad = ad;
    }

    @Override
    public void onClicked() {
    }

    @Override
    public void onError(String error) {
        ad = null;
    }
}
