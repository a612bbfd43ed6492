package com.pingstart.adsdk.g;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.pingstart.adsdk.e.e;
import com.pingstart.adsdk.h.a_2;

/**
 * Stand-in for the PingStart native ad loader (obfuscated as com.pingstart.adsdk.g.h): a() answers
 * on the main thread with a plain ad made from the placement id; a(View) makes the view report a
 * click; b() pauses; c() destroys.
 */
public class h {
    private final String placementId;
    private e listener;
    private boolean destroyed;

    public h(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(e listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdLoaded(new a_2("Ad " + placementId, "Sponsored content for " + placementId));
                }
            }
        });
    }

    public void a(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        });
    }

    public void b() {
    }

    public void c() {
        destroyed = true;
    }
}
