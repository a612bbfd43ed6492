/*
 * Resolves the default browser User-Agent once and caches it for the process, using double-checked
 * locking on a volatile field.
 */
package com.talvivia.android.lib.innernative;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class UserAgent {

    private static volatile String userAgentCache = null;

    /**
     * Java's http.agent property is the fallback whenever a web view agent can't be obtained. It
     * can be null.
     */
    private static final String systemUserAgent = System.getProperty("http.agent");

    public static String getUserAgent(Context context) {
        String ua = userAgentCache;
        if (ua == null) {
            synchronized (UserAgent.class) {
                ua = userAgentCache;
                if (ua == null) {
                    try {
                        // API 17 and above offer a static lookup. Older versions need a WebView,
                        // which is built only on the main thread, so other threads use the system
                        // value.
                        if (Build.VERSION.SDK_INT >= 17) {
                            ua = WebSettings.getDefaultUserAgent(context);
                        } else if (Looper.myLooper() == Looper.getMainLooper()){
                            WebView webView = new WebView(context);
                            ua = webView.getSettings().getUserAgentString();
                        } else {
                            ua = systemUserAgent;
                        }
                    } catch (Exception e) {
                        ua = systemUserAgent;
                    }
                    // If the result is null, the cache stays empty and the next call tries again.
                    userAgentCache = ua;
                }
            }
        }
        return ua;
    }
}
