package com.talvivia.android.lib.innernative;

import android.content.Context;
import android.webkit.WebView;

/**
 * Shows an HTML ad: scripts on, JS dialogs confirmed at once (JsDialogSetup), and links opened
 * outside with the callback told (AdWebViewClient).
 */
public class HtmlWebView extends WebView {

    public HtmlWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        JsDialogSetup.setup(this);
        setWebViewClient(new AdWebViewClient(null));
    }

    public void setWebAdCallback(WebAdCallback callback) {
        setWebViewClient(new AdWebViewClient(callback));
    }

    public void loadHtml(String html) {
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
