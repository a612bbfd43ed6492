/*
 * Fetches a 300x250 HTML ad with Volley and renders it in an HtmlWebView that this loader owns.
 * The constructor wires a WebAdCallback that turns page starts into onLoaded, after sizing the
 * view, and opened URLs into onClicked. It also reads a cached advertising id and starts a fetch
 * when none is stored. The load method builds a query URL from device and app details and sends a
 * GET with a browser User-Agent. It hands the HTML body to the web view, while empty bodies and
 * request failures go to onError. The response handlers use the listener without a null check, so
 * setListener must come before load.
 */
package com.talvivia.android.lib.innernative;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvivia.android.lib.innernative.util.AdIdFetcher;
import com.talvivia.android.lib.innernative.util.DeviceInfo;
import com.talvivia.android.lib.innernative.util.Logger;
import com.talvivia.android.lib.innernative.util.NetworkUtils;
import com.talvivia.android.lib.innernative.util.PrefsUtils;
import com.talvivia.android.lib.innernative.util.RequestQueueHolder;
import com.talvivia.android.lib.innernative.util.TextResponseRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HtmlAdLoader {
    private Context context;
    private RequestQueue requestQueue;
    private String gaid;

    private HtmlWebView webView;
    private WebAdCallback webCallback;

    private HtmlAdListener listener;

    public HtmlAdLoader(Context context) {
        // Only the application context is kept, and the web view is built with it, so neither
        // holds an activity.
        this.context = context.getApplicationContext();
        webCallback = new WebAdCallback() {
            @Override
            public void onPageStarted(WebView view) {
                if (listener != null) {
                    // The view gets the same 300x250 dp size that buildUrl requests, converted to
                    // pixels for this screen.
                    int widthPx = DeviceInfo.dpToPx(HtmlAdLoader.this.context, 300);
                    int heightPx = DeviceInfo.dpToPx(HtmlAdLoader.this.context, 250);
                    FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(widthPx, heightPx);
                    view.setLayoutParams(ll);
                    // The load is reported when the page starts, before its content has finished
                    // loading.
                    listener.onLoaded(view);
                }
            }

            @Override
            public void onUrlOpened() {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        };
        webView = new HtmlWebView(this.context);
        webView.setWebAdCallback(webCallback);
        // The gaid field is read only here, so a fetch started below does not change the value
        // this loader sends.
        gaid = PrefsUtils.getGaid(context);
        if (TextUtils.isEmpty(gaid)) {
            AdIdFetcher.requestAdvertisingId(this.context);
        }
        // Requests go through a queue shared from a holder instance.
        requestQueue = RequestQueueHolder.getInstance(this.context).getRequestQueue();
    }

    public void setListener(HtmlAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        String url = buildUrl(context);
        Logger.log("innternative", url);

        TextResponseRequest r = new TextResponseRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body counts as no ad. As elsewhere in load, the listener must already
                // be set.
                if (TextUtils.isEmpty(response)) {
                    listener.onError("ad is empty");
                } else {
                    if (webView != null) {
                        webView.loadHtml(response);
                    } else {
                        listener.onError("WebView is null");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Volley error details are dropped, so callers only see this fixed message.
                listener.onError("is fail");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The base headers may be null or the immutable empty map, and put would fail on
                // the latter. A fresh HashMap replaces them in both cases.
                Map<String, String> headers = super.getHeaders();
                if (headers == null
                        || headers.equals(Collections.emptyMap())) {
                    headers = new HashMap<>();
                }
                headers.put("User-Agent", UserAgent.getUserAgent(context));
                return headers;
            }
        };
        // Volley can cancel every request that carries this tag in one call.
        r.setTag((Object) "lock");
        requestQueue.add(r);
    }

    /**
     * Builds the query from a fixed 300x250 size, then density, GMT offset, the advertising id
     * when known, Android id, language, network type, model, brand, package name and app version.
     * Only model and brand are URL-encoded here.
     */
    private String buildUrl(Context context) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://r1.adserver.example/v1/wad/r?");
        urlBuilder.append("size_w=300");
        urlBuilder.append("&size_h=250");
        urlBuilder.append("&destiny=" + DeviceInfo.getScreenDensity(context));
        urlBuilder.append("&tzone=" + DeviceInfo.getGmtOffset());
        // The parameter is left out, not sent empty, when no advertising id was cached.
        if (!TextUtils.isEmpty(gaid)) {
            urlBuilder.append("&gaid=" + gaid);
        }
        urlBuilder.append("&aid=" + DeviceInfo.getAndroidId(context));
        urlBuilder.append("&pub_lng=" + DeviceInfo.getLanguage(context));
        urlBuilder.append("&nt=" + NetworkUtils.getNetworkType(context));
        urlBuilder.append("&model=" + NetworkUtils.urlEncode(Build.MODEL));
        urlBuilder.append("&brand=" + NetworkUtils.urlEncode(Build.BRAND));
        urlBuilder.append("&package=" + context.getPackageName());
        urlBuilder.append("&app_version=" + DeviceInfo.getAppVersion(context));
        return urlBuilder.toString();
    }

    /**
     * The onLoaded callback receives the sized web view, ready to be attached.
     */
    public interface HtmlAdListener {
        void onClicked();

        void onLoaded(View view);

        void onError(String errorMsg);
    }
}
