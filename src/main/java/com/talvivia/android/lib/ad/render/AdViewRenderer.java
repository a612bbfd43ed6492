package com.talvivia.android.lib.ad.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pingstart.adsdk.h.a_2;
import com.talvivia.android.lib.ad.interstitial.ViewClickListener;
import com.talvivia.android.lib.callback.ContextHolder;
import com.talvivia.android.lib.callback.ViewCallback;

/**
 * Shows a native ad in a layout of the host's: the layout replaces the container's views, its
 * "ad_title" and "ad_description" text views get the ad's texts, the loader registers it for
 * clicks, and then, once the current main-thread work is done, the view callback (set before or
 * just after render) gets the layout's name and the inflated view.
 */
public class AdViewRenderer extends ContextHolder {
    private ViewClickListener adLoader;
    private ViewCallback viewCallback;

    public AdViewRenderer(Context context) {
        this.context = context;
    }

    public void setAdLoader(ViewClickListener adLoader) {
        this.adLoader = adLoader;
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void render(a_2 ad, ViewGroup container, int layout) {
        ViewGroup adView = (ViewGroup) LayoutInflater.from(context).inflate(layout, container, false);
        setText(adView, "ad_title", ad.getTitle());
        setText(adView, "ad_description", ad.getDescription());
        container.removeAllViews();
        container.addView(adView);
        if (adLoader != null) {
            adLoader.registerView(adView);
        }
        final String areaName = context.getResources().getResourceEntryName(layout);
        final ViewGroup readyView = adView;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (viewCallback != null) {
                    viewCallback.onReady(areaName, readyView);
                }
            }
        });
    }

    private void setText(View adView, String idName, String text) {
        View view = adView.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()));
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
