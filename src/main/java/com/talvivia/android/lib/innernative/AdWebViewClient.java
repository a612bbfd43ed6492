/*
 * Stops the ad web view from following any link itself. Each URL is sent to an external activity
 * instead, and successful opens and page starts are reported to a WebAdCallback.
 */
package com.talvivia.android.lib.innernative;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvivia.android.lib.innernative.util.Logger;

public class AdWebViewClient extends WebViewClient {

    private WebAdCallback listener;

    public AdWebViewClient(WebAdCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log("innternative", "shouldOverrideUrlLoading:" + url);

        // Each URL becomes an ACTION_VIEW intent. NEW_TASK is added because the web view's context
        // may not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("innternative", "no activity for url:" + url);
            // Returning true here still keeps the web view from loading the URL. However, the
            // listener is not told of an open when no app can handle it.
            return true;
        }

        if (listener != null) {
            listener.onUrlOpened();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log("innternative", "onPageStarted:" + url);
        // The web view itself is passed along, so the listener can size and attach it.
        if (listener != null) {
            listener.onPageStarted(view);
        }
    }
}
