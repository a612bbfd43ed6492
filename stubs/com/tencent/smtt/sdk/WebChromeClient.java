package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent TBS (X5) WebChromeClient; WebView forwards android.webkit's calls here.
 */
public class WebChromeClient {
    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
