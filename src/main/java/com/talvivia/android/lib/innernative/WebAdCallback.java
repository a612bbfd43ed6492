/*
 * Lets a web view client report opened links and page starts to its owner.
 */
package com.talvivia.android.lib.innernative;

import android.webkit.WebView;

public interface WebAdCallback {
    void onUrlOpened();
    void onPageStarted(WebView view);
}
