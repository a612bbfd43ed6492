package com.talvivia.android.browserlibrary;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The browser's page view, on the X5 engine's WebView.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }
}
