package com.elderix.sdk.ui.view.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;

/**
 * A web creative: the campaign's page ("url") in a web view filling the card. A page that has
 * not loaded within LOAD_TIMEOUT_MS closes the card.
 */
public class BaseWebView extends BaseAdView {
	public static class SplashWebViewFactory implements ViewFactory {
		@Override
		public BaseAdView create(Context context, AdFormat format, Campaign adData, AdEventListener adEventListener) {
			return new BaseWebView(context, format, adData, adEventListener);
		}
	}

	static final long LOAD_TIMEOUT_MS = 10000;

	protected WebView webView = null;
	protected boolean pageLoaded = false;
	/** Between markShown and markHidden. */
	protected boolean active = false;

	protected Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (!pageLoaded) goBack();
		}
	};

	public BaseWebView(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
		super(context, adType, adData, listener);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void attachTo(RelativeLayout parent) {
		super.attachTo(parent);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return shouldOverrideUrl(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pageLoaded = true;
				if (handler != null) handler.removeCallbacks(timeoutRunnable);
				onLoadFinished();
			}
		});
		webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		parent.addView(webView);
		handler.postDelayed(timeoutRunnable, LOAD_TIMEOUT_MS);
		webView.loadUrl(adData.getJson().optString("url"));
	}

	/** True when the card handles the navigation itself. */
	protected boolean shouldOverrideUrl(WebView view, String url) {
		return false;
	}

	protected void onLoadFinished() {
	}

	@Override
	public boolean markShown() {
		boolean changed = super.markShown();
		active = true;
		return changed;
	}

	@Override
	public boolean markHidden() {
		boolean changed = super.markHidden();
		active = false;
		return changed;
	}

	@Override
	public int getContentWidth() { return dimens.getScreenWidth(); }

	@Override
	public int getContentHeight() { return dimens.getScreenHeight(); }

	@Override
	public View getContentView() { return webView; }

	@Override
	public void release() {
		if (handler != null) handler.removeCallbacks(timeoutRunnable);
		if (webView != null) webView.destroy();
		webView = null;
		super.release();
	}
}
