/*
 * Shared base for ad card views: it holds the ad's data, its event listener, display options,
 * dismiss timing and lifecycle flags, and subclasses supply content size and build the views. The
 * constructor takes the context, singletons, a main-looper handler and SDK config, and release()
 * drops the context, listener, handler and view listeners. attachTo() sets the shown flag that
 * gates tryPause/tryResume, and adds a probe view so that SdkManager hears when the ad joins or
 * leaves a window. markShown/markHidden toggle a separate displayed flag, forward onStart/onStop,
 * and record the impression once per instance when a tracking key is set.
 */
package com.elderix.sdk.ui.view.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.config2.CacheManager.DismissPolicy;
import com.elderix.sdk.config2.CacheManager.DismissResult;
import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.engine.VideoPlayer;
import com.elderix.sdk.log.ImageLoader;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.creative.MediaType2;
import com.elderix.sdk.ratio.BitmapCache;
import com.elderix.sdk.ratio.DimensionResolver;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.dismiss.DismissHandler;
import com.elderix.sdk.ui.view.dismiss.DismissLayer;

import com.torrobex.sdk.WebViewActivity;

import java.util.List;
import java.util.Map;

public abstract class BaseAdView {

	/**
	 * Callback that receives one int value; a reference is kept in valueListener for subclasses.
	 */
	public interface ValueListener {
		void onValue(int v);
	}
	
	/**
	 * Fixed index values (-2 and -1), assigned once in the constructor.
	 */
	final protected int noneIndex, unknownIndex;
	
    protected Context context = null;
    protected AdFormat adType = AdFormat.UNKNOWN;
    protected Campaign adData = null;
    protected ViewFactory.AdEventListener listener = null;
    protected View.OnClickListener clickListener = null; 
    protected View.OnTouchListener touchListener = null;
    protected DimensionResolver dimens = null;
    protected BitmapCache drawableCache = null;
    protected Handler handler = null;
    protected boolean paused = false;
    protected VideoPlayer adStorage = null;
    protected String adKey = null;
    protected ValueListener valueListener = null;
    
    /**
     * Defaults to 1 until setLayoutMode changes it.
     */
    protected int layoutMode = 1;
    /**
     * Stays -1 until applyOptions ("TOUCH_EFFECT") or setTouchEffect sets it.
     */
    protected int touchEffect = -1;
	/**
	 * Set by attachTo and never cleared here; while false, tryPause and tryResume skip their state
	 * change and return true.
	 */
	private boolean shown = false;
	private boolean displayed = false;
	/**
	 * Keeps the impression to at most one per instance, even across repeated markShown/markHidden
	 * cycles.
	 */
	private boolean impressionSent = false;
	
	protected String trackingKey = null;
	protected String actionUrl = null;
    
	protected DismissPolicy dismissPolicy = null;
	protected DismissLayer dismissLayer = null;
	protected DismissResult dismissResult = null;
	
	/**
	 * A value of -1 means no timed dismiss; addDismissHandler stops before adding a handler when
	 * the resolved delay is -1.
	 */
	protected long dismissTime = -1;
	/**
	 * Starts null, so a subclass must assign a list before addDismissHandler reaches its add call.
	 */
	protected List<PlaybackListener> dismissHandlers = null;
	
	protected List<DisplayConfig> overlays = null;
	
	protected boolean autoVolume = false;
	protected boolean hideCountdown = false;
	protected boolean hideWifiTag = false;
	protected boolean hideSpeaker = false;
	protected boolean hideAdIcon = false;
	/**
	 * Replaced in the constructor by the configured ad icon URL; createAdIcon sets a click handler
	 * only when this is non-empty.
	 */
	protected String targetUrl = "";
	protected boolean useWebView = false;
	
    /**
     * Builds "type_adId_millis", taking the ad id from the "AD_ID" property when properties exist
     * and falling back to getAdId(); for example VIEW with id 42 at 12345 ms gives
     * "VIEW_42_12345".
     */
    protected String buildKey(AdFormat adType, Campaign adData) {
    	return String.format("%s_%s_%d", 
    			adType, 
    			adData.getProperties() == null ? String.valueOf(adData.getAdId()) : adData.getProperties().optString("AD_ID", String.valueOf(adData.getAdId())),
    			System.currentTimeMillis());
    }
    
    public BaseAdView(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
    	noneIndex = -2;
    	unknownIndex = -1;
    	
        this.context = context;
        this.adType = adType;
        this.adData = adData;
        this.listener = listener;
        
        // The outer listener is read at click time, so after release() nulls it, clicks are no
        // longer forwarded.
        this.clickListener = new View.OnClickListener() {
            public void onClick(View button) {
                if (BaseAdView.this.listener != null) {
                    BaseAdView.this.listener.onClick();
                }
            }
        };
        
        dimens = DimensionResolver.getInstance(this.context);
        drawableCache = BitmapCache.getInstance(this.context);
        // Bound to the main looper, so work posted through it, such as image loading, runs on the
        // UI thread.
        handler = new Handler(this.context.getMainLooper());
        adStorage = SdkManager.getInstance(this.context).getVideoPlayer();
        adKey = buildKey(adType, adData);
        
        targetUrl = SdkManager.getInstance(this.context).getConfig().getAdIconUrl();
        useWebView = SdkManager.getInstance(this.context).getConfig().isWebViewEnabled();
    }

	/**
	 * Keys must match exactly, and unknown keys are ignored. Each cast runs inside the try, so a
	 * wrongly typed value (for example "HIDE_COUNTDOWN" mapped to "yes") or a null one only logs
	 * and leaves that field unchanged while the remaining keys are still applied.
	 */
	public void applyOptions(Map<String, Object> options) {
		if(options != null) {
			for(String key : options.keySet()) {
				try {
					if(key.equals("HIDE_COUNTDOWN")) {
						hideCountdown = (Boolean)options.get(key);
					} else if (key.equals("HIDE_WIFITAG")) {
						hideWifiTag = (Boolean)options.get(key);
					} else if (key.equals("HIDE_SPEAKER")) {
						hideSpeaker = (Boolean)options.get(key);
					} else if (key.equals("AUTO_CONTROL_VOLUME")) {
						autoVolume = (Boolean)options.get(key);
					} else if (key.equals("TOUCH_EFFECT")) {
						touchEffect = (Integer)options.get(key);
					} else if (key.equals("HIDE_AD_ICON")) {
						hideAdIcon = (Boolean)options.get(key);
					}
				} catch (Throwable err) {
					Logger.exception(err);
				}
			}
		}
	}
    
	public void onVisibilityChanged(boolean visible) {
		
	}
	
	public void setLayoutMode(int mode) {
		this.layoutMode = mode;
	}
	
	/**
	 * MULTIOFFER and VIEW have their own bound sizes, and every other format uses the single-offer
	 * size; getBoundHeight below follows the same mapping.
	 */
	protected int getBoundWidth() {
		int boundWidth = 0;
		
		switch(this.adType) {
			case MULTIOFFER:
				boundWidth = dimens.getSize(ConfigKey.MO_BD_W);
				break;
			case VIEW:
				boundWidth = dimens.getSize(ConfigKey.FLIP_BD_W);
				break;
			default:
				boundWidth = dimens.getSize(ConfigKey.SO_BD_W);
				break;				
		}
		
		return boundWidth;
	}
	
	protected int getBoundHeight() {
		int boundHeight = 0;
		
		switch(this.adType) {
			case MULTIOFFER:
				boundHeight = dimens.getSize(ConfigKey.MO_BD_H);
				break;
			case VIEW:
				boundHeight = dimens.getSize(ConfigKey.FLIP_BD_H);
				break;
			default:
				boundHeight = dimens.getSize(ConfigKey.SO_BD_H);
				break;				
		}
		return boundHeight;
	}
	
    /**
     * Does nothing once release() has nulled the context or handler. The cache key joins campaign
     * id and file name, so campaign 7 with "a.png" gives "7_a.png", and the file path is the
     * storage cache directory plus that name.
     */
    protected void loadImage(AssetType asset, ImageView imageView) {
    	if(this.context == null || this.adData == null || this.handler == null) { return; }
    	
    	String img = ((ImageAsset)adData.getAsset(asset)).getFileName();
		String key = this.adData.getCampaignId() + "_" + img;
    	String url = StorageUtils.getInstance(this.context).getCachePath() + img;
    	ImageLoader.load(this.context, this.handler, url, imageView, key, false);
    }
    
    /**
     * Subclasses call this first, so that shown is set before their own views are added.
     */
    public void attachTo(RelativeLayout container) {
    	shown = true;
    	trackWindowAttachment(container);
    }
    
    public abstract int getContentWidth();
    public abstract int getContentHeight();
    
    public View getContentView() { return null; }
    
    public void onBackgroundColor(int color) {}

    public void onBackground(Drawable backgroundDrawable) {};
    
    /**
     * Returns false only when the view is shown and already paused; when not yet shown it returns
     * true without changing state, and otherwise it pauses and notifies onPause. tryResume mirrors
     * this with onResume.
     */
    public boolean tryPause() {
    	if(shown) {
    		if (!paused) {
    			paused = true;
    			
    			if (this.listener != null) {
    				this.listener.onPause();
    			}
    		} else {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    public boolean tryResume() {
    	if(shown) {
    		if (paused) {
    			paused = false;
    			
    			if (this.listener != null) {
    				this.listener.onResume();
    			}
    		} else {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    public void onOrientationChanged(int orientation) {}

    /**
     * adData, dimens and drawableCache are kept; after this, loadImage returns early, and clicks
     * on existing views reach no listener.
     */
    public void release() {
        this.context = null;
        this.listener = null;
        this.adStorage = null;
        this.handler = null;
        this.clickListener = null;
        this.touchListener = null;
    }
    
	public String getTrackingKey() {
		return this.trackingKey;
	}
	
	public void setTrackingKey(String trackingKey) {
		this.trackingKey = trackingKey;
	}
	
	public void applyDismissRule(DismissPolicy dismissPolicy) {
		this.dismissPolicy = dismissPolicy;
	}
	
	public void setTouchEffect(int touchEffect) {
		this.touchEffect = touchEffect;
	}
	
	/**
	 * Returns false while already displayed. A tracking key set after the first show still gets
	 * its impression on a later show, because impressionSent only flips when a key is present.
	 */
	public boolean markShown() {
		if (displayed) {
			return false;
		} else {
			displayed = true;
			if (!impressionSent && this.trackingKey != null) {
				impressionSent = true;
				SdkManager.getInstance(this.context).recordImpression(this.trackingKey, System.currentTimeMillis());
			}
			
			if (listener != null)
				listener.onStart();
				
			return true;
		}
	}
	
	/**
	 * Returns false when not displayed, so onStop fires once per shown period.
	 */
	public boolean markHidden() {
		if (displayed) {
			displayed = false;
			
			if (listener != null)
				listener.onStop();
			
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * Same as createImageView, but passes a display mode to the image view; both scale to
	 * FIT_START.
	 */
	protected AdImageView createScaledImageView(int imgWidth, int imgHeight, RelativeLayout.LayoutParams params, DisplayConfig.DisplayMode mode) {		
		AdImageView imageView = new AdImageView(context, imgWidth, imgHeight, mode);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		imageView.setLayoutParams(params);
		return imageView;
	}
	
	protected AdImageView createImageView(int imgWidth, int imgHeight, RelativeLayout.LayoutParams params) {		
		AdImageView imageView = new AdImageView(context, imgWidth, imgHeight);
		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		imageView.setLayoutParams(params);
		return imageView;
	}
	
	/**
	 * Without a policy this does nothing. Only a DISMISS result adds a handler, and each
	 * qualifying call appends another one; dismissResult and dismissTime are still updated when
	 * the delay is -1.
	 */
	protected void addDismissHandler(MediaType2 type) {
		if (dismissPolicy == null) return;
		
		dismissResult = dismissPolicy.resolve(type);
		
		if (dismissResult != null && dismissResult.action == Campaign.ActionType.DISMISS) {
			dismissTime = dismissResult.delay;
			if (dismissTime == -1) return;
			
			dismissHandlers.add(DismissHandler.create(dismissTime, listener));
		}		
	}
	
	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}
	
	public void setTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	public String getActionUrl() {
		return this.actionUrl;
	}
	
	public void onReset() {
		
	}
	
	public void onDetach() {
		
	}
	
	public void onWindowFocus(boolean focus) {
		
	}
	
	public void onMessage(String msg) {}
	
	public boolean canSkip() { return false; }
	
	public void setAutoVolume(boolean autoVolume) {
		this.autoVolume = autoVolume;
	}
	
	/**
	 * Counts window attachments across every probe view added by trackWindowAttachment, so
	 * SdkManager is told true only on 0→1 and false only on 1→0.
	 */
	protected int attachCount = 0;
	
	/**
	 * Adds a 1x1 probe layout whose attach-state callbacks drive attachCount; on API levels below
	 * 12, where the listener does not exist, no probe is added and no notifications happen. For
	 * example, with two probes attached the count is 2, and one detaching drops it to 1 with no
	 * callback.
	 */
	@SuppressLint("NewApi")
	public void trackWindowAttachment(RelativeLayout container) {
		if(Build.VERSION.SDK_INT >= 12) {
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));			
			layout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {				
				@Override
				public void onViewDetachedFromWindow(View arg0) {
					attachCount--;
					if(attachCount == 0) {
						SdkManager.getInstance(context).onAdAttachChanged(false, adData);
					}
				}
				@Override
				public void onViewAttachedToWindow(View arg0) {
					if(attachCount == 0) {
						SdkManager.getInstance(context).onAdAttachChanged(true, adData);
					}
					
					attachCount++;
				}
			});
			container.addView(layout);
		}
	}

	/**
	 * Only acts when the context is an Activity; any other context, or null, is ignored.
	 */
	protected void goBack() {
		if (context != null && context instanceof Activity) {
			((Activity)context).onBackPressed();
		}
	}
	
	/**
	 * The square icon is AD_ICON_SIZE on each side and is aligned to the top-right of the linked
	 * view when the id is positive; an id of 0 or below falls back to the parent's top-right
	 * corner.
	 */
	protected AdImageView createAdIcon(boolean isFullscreen, final int linkedWidgetID) {
		int iconWidth = dimens.getSize(ConfigKey.AD_ICON_SIZE);
		int iconHeight = dimens.getSize(ConfigKey.AD_ICON_SIZE);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		if (linkedWidgetID > 0) {
			params.addRule(RelativeLayout.ALIGN_RIGHT, linkedWidgetID);
			params.addRule(RelativeLayout.ALIGN_TOP, linkedWidgetID);
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}

		AdImageView adIcon = createScaledImageView(iconWidth, iconHeight, params, isFullscreen ? DisplayConfig.DisplayMode.FULL_SCREEN : DisplayConfig.DisplayMode.NORMAL);
		adIcon.setBackgroundDrawable(drawableCache.loadDrawable("ad_icon.png"));
		ViewHelper.setAlpha(adIcon, 0.8F);

		if (targetUrl != null && !targetUrl.equals("")) {
			adIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The scheme check is case-insensitive. An http(s) URL with the web view
					// enabled opens WebViewActivity with the URL under "mUrlPath"; anything else
					// goes to an ACTION_VIEW intent. NEW_TASK is needed because the context may
					// not be an Activity.
					boolean isurl = false;
		            if(targetUrl.toLowerCase().startsWith("http://")
		                    || targetUrl.toLowerCase().startsWith("https://"))
		                isurl = true;

		            if (isurl && useWebView) {
		            	Intent intent = new Intent();
		                intent.setClass(context, WebViewActivity.class);
		                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                Bundle b = new Bundle();
		                b.putString("mUrlPath", targetUrl);
		                intent.putExtras(b);
						context.startActivity(intent);	
		            } else { 		            
		                Uri uri = Uri.parse(targetUrl);
		    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			context.startActivity(intent);
		            }
				}				
			});
		}
		
		return adIcon;
	}
	
	/**
	 * Gives "[adId][type]", or an empty string when there is no ad data.
	 */
	public String toString() {
		return adData != null ? "[" + adData.getAdId() + "][" + adData.getType().toString() + "]" : "";
	}
}
