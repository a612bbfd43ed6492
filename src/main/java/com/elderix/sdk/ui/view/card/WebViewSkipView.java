/*
 * Shows the campaign as a web page on a white parent, with a skip button pinned to the top right
 * that calls goBack. Once the page has loaded, any further URL the page navigates to is opened
 * through TriggerResponse.openUrl and reported as a click instead of loading in place. After load
 * and while shown, a 100 ms poll calls onProgress(0) on each dismiss handler. markHidden stops the
 * poll and calls onStop on them.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.creative.MediaType2;
import com.elderix.sdk.ratio.DimensionResolver;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;
import com.elderix.sdk.triggerresponse.handlers.RedirectHandler;

import java.util.ArrayList;

public class WebViewSkipView extends BaseWebView {
	
	public static class WebViewSkipFactory implements ViewFactory {
    	@Override
		public BaseAdView create(Context context, AdFormat format, Campaign adData, AdEventListener adEventListener) {
			return new WebViewSkipView(context, format, adData, adEventListener);
		}
    }
	
	private DimensionResolver sizeHelper = null;
	
	public WebViewSkipView(Context context, AdFormat format, Campaign adData, ViewFactory.AdEventListener adEventListener) {
		super(context, format, adData, adEventListener);
		
		sizeHelper = DimensionResolver.getInstance(this.context);
		// Created here so startPolling and markHidden can iterate it even before attachTo adds the
		// WEBVIEW handler.
		dismissHandlers = new ArrayList<PlaybackListener>();
	}

	@Override
	public void attachTo(RelativeLayout parent) {
		super.attachTo(parent);
		
		parent.setBackgroundColor(Color.WHITE);
		
		// The dismiss result is resolved for the WEBVIEW media type only when a policy is set.
		if (dismissPolicy != null)
			dismissResult = dismissPolicy.resolve(MediaType2.WEBVIEW);
		
		this.addDismissHandler(MediaType2.WEBVIEW);
		
		// Sized by G_SKIP_WIDTH and G_SKIP_HEIGHT and pinned to the parent's top-right corner.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeHelper.getSize(ConfigKey.G_SKIP_WIDTH), sizeHelper.getSize(ConfigKey.G_SKIP_HEIGHT));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		ImageButton skipButton = new ImageButton(context);
		skipButton.setScaleType(ImageView.ScaleType.FIT_XY);
		skipButton.setLayoutParams(params);
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		skipButton.setBackgroundDrawable(drawableCache.loadDrawable("btn_skip_nm.png"));
		// The touch listener is given the pressed-state image first and the normal image second.
		skipButton.setOnTouchListener(com.elderix.sdk.log.ImageLoader.createTouchListener(drawableCache.loadDrawable("btn_skip_at.png"), drawableCache.loadDrawable("btn_skip_nm.png")));
		
		parent.addView(skipButton);
	}
	
	@Override
	protected boolean shouldOverrideUrl(WebView view, String url) {
		boolean override = false;
		
		// Any navigation cancels the load timeout. Before pageLoaded, returning false lets the
		// WebView load the URL itself; after it, the URL is opened elsewhere and the click
		// listener runs.
		this.handler.removeCallbacks(timeoutRunnable);
		if (this.pageLoaded) {			
			TriggerResponse redirrectHandler = adData.getTriggerResponse("*", AdEventType.CLICK);
			SdkManager sdkState = SdkManager.getInstance(context);
			// Uses the in-app flag of the click trigger when it is a RedirectHandler; otherwise
			// the URL is opened with false.
			if (redirrectHandler != null && redirrectHandler instanceof RedirectHandler)
				TriggerResponse.openUrl(redirrectHandler.isInApp(), context, sdkState.getSettings(), url, null);
			else
				TriggerResponse.openUrl(false, context, sdkState.getSettings(), url, null);
			
			clickListener.onClick(view);
			
			override = true;
		}
		
		return override;
	}
	
	@Override
	protected void onLoadFinished() {
		startPolling();
	}
	
	/**
	 * Polls only when the page has loaded, the view is active, a handler exists and there is at
	 * least one dismiss handler. It is called both when loading finishes and on show, since either
	 * can come first. removeCallbacks keeps a second call from doubling the loop.
	 */
	private void startPolling() {
		if (pageLoaded && active && handler != null && dismissHandlers.size() > 0) {
			handler.removeCallbacks(pollRunnable);
			handler.post(pollRunnable);
		}
	}
	
	@Override
	public boolean markShown() {
		if (!super.markShown())
			return false;
		
		startPolling();

		return true;
	}

	@Override
	public boolean markHidden() {
		if (!super.markHidden())
			return false;
		
		if (this.handler != null) {
			handler.removeCallbacks(pollRunnable);
			for (PlaybackListener dismissHandler: dismissHandlers)
				dismissHandler.onStop();
		}
		
		return true;
	}
	
	/**
	 * Reports progress 0 every 100 ms and re-posts itself until markHidden removes it or the
	 * handler is null.
	 */
	protected Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			for (PlaybackListener dismissHandler : dismissHandlers)
				dismissHandler.onProgress(0);
			
			if (handler != null)
				handler.postDelayed(pollRunnable, 100);		
		}
	};
}
