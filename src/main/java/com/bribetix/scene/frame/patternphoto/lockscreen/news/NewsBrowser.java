/*
 * Shows a news page in a WebView under a bar with close, back, forward and refresh buttons and a
 * load progress bar. The child views are found once inflation finishes, and loadNews then sets the
 * page and its title. Links the page follows stay inside the same WebView, and their URL is
 * recorded for refresh. Closing, whether by the close button or by Back with no history left,
 * sends an ACTION_NEWS_PATTERNPHOTO broadcast with EXTRA_ACTION_NEWS 1 instead of removing the
 * view itself.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

public class NewsBrowser extends LinearLayout implements View.OnClickListener {

    private WebView webView;
    private TextView urlText;
    private ImageView closeButton;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;
    private ProgressBar progressBar;

    private String url = "";
    private String title = "";

    public NewsBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The top padding equals the status bar height, so the bar is not drawn under the status
        // bar.
        int statusBarHeight = LockerUtils.getStatusBarHeight(context);
        setPadding(0, statusBarHeight, 0, 0);
    }

    public NewsBrowser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        // The children are looked up here, so the view must come from a layout holding all these
        // ids, and loadNews works only after inflation.
        super.onFinishInflate();
        closeButton = (ImageView) findViewById(R.id.browser_close);
        urlText = (TextView) findViewById(R.id.browser_url);
        webView = (WebView) findViewById(R.id.browser_web);
        backButton = (ImageView) findViewById(R.id.browser_back);
        forwardButton = (ImageView) findViewById(R.id.browser_forward);
        refreshButton = (ImageView) findViewById(R.id.browser_refresh);
        progressBar = (ProgressBar) findViewById(R.id.browser_progress);

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        initWebView();
    }

    private void initWebView() {
        try {
            // If enabling JavaScript throws IllegalArgumentException, the view carries on with it
            // disabled.
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (IllegalArgumentException e) {
            webView.getSettings().setJavaScriptEnabled(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link in this WebView and records it so refresh reloads the
                // latest page; returning true marks the load as handled here. The label keeps the
                // title from loadNews.
                webView.loadUrl(url);
                NewsBrowser.this.url = url;
                updateUrlText();
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift
                // when loading ends.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100.
                progressBar.setProgress(newProgress);
            }
        });
    }

    private void updateUrlText() {
        // Shows the stored title rather than the current URL.
        urlText.setText(title);
    }

    public void loadNews(String url, String title) {
        // An empty url is ignored, leaving the current page, url and title unchanged.
        if(!TextUtils.isEmpty(url)) {
            this.url = url;
            this.title = title;
            updateUrlText();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.browser_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.browser_forward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            case R.id.browser_refresh:
                // Reloads the last recorded url. It stays an empty string until loadNews or a
                // followed link sets it.
                webView.loadUrl(url);
                break;
            case R.id.browser_close:
                sendCloseBroadcast();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history and closes the browser once there is none; the key
        // is consumed either way. Other keys go to the LinearLayout handling.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    sendCloseBroadcast();
                }
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void sendCloseBroadcast() {
        Intent intent = new Intent("ACTION_NEWS_PATTERNPHOTO");
        // 1 is the close request on the same action that HotWordCard sends with 0 to open a page.
        intent.putExtra("EXTRA_ACTION_NEWS", 1);
        getContext().sendBroadcast(intent);
    }
}
