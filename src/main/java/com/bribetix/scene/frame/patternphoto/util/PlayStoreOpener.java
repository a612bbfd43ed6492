package com.bribetix.scene.frame.patternphoto.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bribetix.scene.frame.patternphoto.R;

import java.util.regex.Pattern;

public class PlayStoreOpener {
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // throws NameNotFoundException if the package is not installed
                context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {}

        return false;
    }

    /**
     * When the Play Store app is present, the intent targets its activity directly and any failure
     * is silently dropped. Otherwise any VIEW handler is used, and a toast reports when none
     * exists. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
     */
    public static void openInMarket(Context context, String url) {
        Intent intent;
        if (isPackageInstalled(context, "com.android.vending")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.android.vending",
                        "com.android.vending.AssetBrowserActivity");

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {}
        } else {
            try {
                Uri uri = Uri.parse(url);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.market_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Open a web page of a specified URL
    public static WebView webView;
    /**
     * Only calls made by the user stop and clear the shared WebView first and show the opening
     * toast; calls coming from redirects pass false.
     */
    public static void openUrl(final Context context, String url, boolean user) {
        if(user && PlayStoreOpener.webView != null) {
            try {
                PlayStoreOpener.webView.stopLoading();
                PlayStoreOpener.webView.clearCache(true);
            }catch(Exception e){
            }
        }
        if (Pattern.compile("^(https?|http)://.*").matcher(url).matches()) {
            if (url.contains("https://play.google.com/store/apps/details?id=")) {
                openInMarket(context, url.replace("https://play.google.com/store/apps/details?id=", "market://details?id="));
                return;
            }
        } else if (Pattern.compile("^market://.*").matcher(url).matches()) {
            openInMarket(context, url);
            return;
        }

        if (Pattern.compile("^(https?|http)://.*").matcher(url).matches()) {
            try {
                if (user) {
                    Toast.makeText(context, R.string.goolge_play_opening, Toast.LENGTH_SHORT).show();
                }

                if (webView == null) {
                    webView = new WebView(context.getApplicationContext());
                    webView.getSettings().setJavaScriptEnabled(true);
                    // Returning true keeps the WebView from navigating by itself; each new URL is
                    // routed through openUrl again with user set to false.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            openUrl(context, url, false);
                            return true;
                        }
                    });
                }
                // 如果本身存在就刷新WebView
                webView.loadUrl(url);

            } catch (IllegalArgumentException exception) {
                webView.getSettings().setJavaScriptEnabled(false);
            }
        }
    }
}
