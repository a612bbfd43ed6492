/*
 * Shows up to three image assets stacked in one parent and cycles through them with a cross-fade.
 * attachTo builds one ImageView per present asset. They all share one size and one touch listener,
 * and the first image is shown while the rest start hidden at alpha 0. markShown starts a 100 ms
 * tick on the base class handler, and each tick passes the clock to advanceFrame. advanceFrame
 * adds up elapsed time and, once it passes displayDuration, fades to the next image. markHidden
 * stops the tick, and release frees the touch listener.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.settings.SettingType;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.touch.ClickRangeTouchListener;

import java.util.ArrayList;

public class ImageSlideView extends BaseAdView {
	
	public static class ImageSlideFactory implements ViewFactory {
    	@Override
		public BaseAdView create(Context context, AdFormat format, Campaign adData, AdEventListener adEventListener) {
			return new ImageSlideView(context, format, adData, adEventListener);
		}
    }
	
	/**
	 * Checked in this order, so the slides run IMAGE1, IMAGE2, IMAGE3, and a missing asset is
	 * skipped without leaving a gap.
	 */
	private static final AssetType[] imageKeys = new AssetType[] { AssetType.IMAGE1, AssetType.IMAGE2, AssetType.IMAGE3 };
	
	/**
	 * Index into imageViews of the image on screen; it stays -1 until attachTo finds at least one
	 * image.
	 */
	protected int currentIndex = -1;
	/**
	 * Times are in milliseconds. A lastFrameTime of -1 means no tick has been seen yet.
	 * elapsedTime counts time shown since the last fade and goes negative during a fade. The two
	 * durations default to 3000 and 500 and may be replaced by campaign settings in the
	 * constructor.
	 */
	protected long lastFrameTime = -1, elapsedTime = 0, displayDuration = 3000, transitionDuration = 500;
	protected View activeView = null;
	protected ArrayList<View> imageViews = null;
	
	private ClickRangeTouchListener touchHandler = null;
	private View backgroundView = null;
	
	public ImageSlideView(Context context, AdFormat format, Campaign adData, ViewFactory.AdEventListener adEventListener) {
		super(context, format, adData, adEventListener);
		
		if (this.adData.hasSetting(SettingType.TRANSITION_TIME))
			transitionDuration = (long) this.adData.getSetting(SettingType.TRANSITION_TIME);
		
		if (this.adData.hasSetting(SettingType.DISPLAY_TIME))
			displayDuration = (long) this.adData.getSetting(SettingType.DISPLAY_TIME);
	}
	
	private void showBackgroundView() {
		com.elderix.sdk.log.ImageLoader.setVisibility(View.VISIBLE, backgroundView);
	}
	
	private void hideBackgroundView() {
		com.elderix.sdk.log.ImageLoader.setVisibility(View.GONE, backgroundView);
	}

	@Override
	public void attachTo(final RelativeLayout parent) {
		super.attachTo(parent);
		
		// -1 is MATCH_PARENT. When the parent has a fixed width but a negative (wrap or match)
		// height, the height is scaled from IMAGE1's aspect ratio instead: a parent width of 720
		// with a 600x500 asset gives 720/600 = 1.2 and a height of (int)(500 × 1.2) = 600.
		int contentWidth = -1, contentHeight = -1;
		if (parent.getLayoutParams() != null && parent.getLayoutParams().width > 0 && parent.getLayoutParams().height < 0) {
			ImageAsset asset = (ImageAsset)adData.getAsset(AssetType.IMAGE1);
			if (asset != null) {
				int width = asset.getWidth(), height = asset.getHeight();
				contentWidth = parent.getLayoutParams().width;
				contentHeight = (int)(height * ((float)contentWidth / width));
			}
		}
		// One params object is shared by every image and by the touch overlay, so all of them take
		// the same box, and the content size getters can read it from the first image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
		
		int range = dimens.getSize(ConfigKey.CLICK_RANGE);
		
		// Touch down shows the overlay and touch up or cancel hides it; a completed click is
		// forwarded to parent.performClick so the parent's own click handling runs.
		touchHandler = new ClickRangeTouchListener(range, new ClickRangeTouchListener.ClickRangeListener() {
			@Override
			public void onTouchDown(View v) {
				showBackgroundView();
			}

			@Override
			public void onTouchUp(View v) {
				hideBackgroundView();
			}

			@Override
			public void onTouchCancel(View v) {
				hideBackgroundView();
			}

			@Override
			public void onTouchOutside(View v) {}

			@Override
			public void onClick(View v) {
				parent.performClick();
			}
			
		});
		
		imageViews = new ArrayList<View>();
		for (AssetType key: imageKeys) {
			if (adData.hasAsset(key)) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				imageView.setLayoutParams(params);
				// Every slide gets id 100, the same value later passed to createAdIcon.
				imageView.setId(100);
				// Each image starts at alpha 0 and INVISIBLE so crossFade can fade it in; the
				// first one is made visible at the end of attachTo.
				ViewHelper.setAlpha(imageView, 0f);
				imageView.setVisibility(View.INVISIBLE);
				
				loadImage(key, imageView);
				imageView.setOnTouchListener(touchHandler);
				
				imageViews.add(imageView);
				parent.addView(imageView);
			}
		}

		// Added after the images so it draws over them; it stays GONE until a touch goes down.
		if (this.touchEffect != -1) {
			backgroundView = new View(this.context);
			backgroundView.setLayoutParams(params);
			backgroundView.setBackgroundColor(this.touchEffect);
			backgroundView.setVisibility(View.GONE);
			parent.addView(backgroundView);
		}

		if (!hideAdIcon) {
			AdImageView adIcon = createAdIcon(false, 100);
			if (adIcon != null)
				parent.addView(adIcon);
		}
		
		// The same listener is set on the parent, so touches outside the images are handled the
		// same way.
		parent.setOnTouchListener(touchHandler);
		
		// Makes the next advanceFrame start its clock afresh instead of counting time from an
		// earlier attach.
		lastFrameTime = -1;
		
		if (imageViews.size() > 0) {
			currentIndex = 0;
			View view = imageViews.get(currentIndex);
			view.setVisibility(View.VISIBLE);
			ViewHelper.setAlpha(view, 1f);
		}
	}
	
	@Override
	public void release() {
		super.release();
		
		if (touchHandler != null) {
			touchHandler.release();
			touchHandler = null;
		}
	}
	
	/**
	 * Fades view0 out and view1 in over transitionDuration at the same time. view0 becomes
	 * INVISIBLE only when its fade ends, and view1 becomes VISIBLE when its fade starts, because
	 * slides other than the current one sit INVISIBLE.
	 */
	private void crossFade(int index0, int index1) {
		final View view0 = imageViews.get(index0);
		final View view1 = imageViews.get(index1);
		
		ViewPropertyAnimator.animate(view0).alpha(0f).setDuration(transitionDuration).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {}
			@Override
			public void onAnimationEnd(Animator animator) {
				view0.setVisibility(View.INVISIBLE);
			}
			@Override
			public void onAnimationCancel(Animator animator) {}
			@Override
			public void onAnimationRepeat(Animator animator) {}
		}).start();
		ViewPropertyAnimator.animate(view1).alpha(1f).setDuration(transitionDuration).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				view1.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animator animator) {}
			@Override
			public void onAnimationCancel(Animator animator) {}
			@Override
			public void onAnimationRepeat(Animator animator) {}
		}).start();
	}
	
	/**
	 * Adds the time since the previous call to elapsedTime; the first call after a reset only
	 * records now. It always returns true here, which keeps the tick loop running.
	 */
	protected boolean advanceFrame(long now) {
		if (lastFrameTime == -1) {
			lastFrameTime = now;
		} else {
			elapsedTime += (now - lastFrameTime);
			lastFrameTime = now;
			
			if (elapsedTime > displayDuration && !imageViews.isEmpty()) {
				int index0 = currentIndex;
				currentIndex = (currentIndex + 1) % imageViews.size();
				int index1 = currentIndex;
				
				crossFade(index0, index1);
				// Setting elapsedTime to minus the fade length lets the new slide stay up for its
				// full displayDuration after the fade ends. With 3000 and 500, the next fade comes
				// after 3500 ms of ticks. The index wraps, so with three images index 2 goes back
				// to 0.
				elapsedTime = -transitionDuration;
			}
		}
		
		return true;	
	}
	
	/**
	 * Re-posts itself every 100 ms while advanceFrame returns true and a handler exists, so a fade
	 * starts up to about 100 ms after displayDuration has passed.
	 */
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (advanceFrame(System.currentTimeMillis())) {		
				if (handler != null)
					handler.postDelayed(tickRunnable, 100);	
			}
		}
	};

	@Override
	public boolean markShown() {
		if (!super.markShown())
			return false;
		
		// Each show restarts the current slide's full display time. Calling removeCallbacks before
		// postDelayed keeps a repeated show from running two tick loops.
		lastFrameTime = -1;
		elapsedTime = 0;
		
		if (advanceFrame(System.currentTimeMillis())) {
			if (handler != null) {
				handler.removeCallbacks(tickRunnable);
				handler.postDelayed(tickRunnable, 100);		
			}
		}
		
		return true;
	}
	
	@Override
	public boolean markHidden() {
		if (!super.markHidden())
			return false;
		
		// Stops the tick loop; elapsedTime is kept here, but markShown resets it.
		if (handler != null)
			handler.removeCallbacks(tickRunnable);
		
		return true;
	}

	@Override
	public int getContentWidth() {
		// Reads the shared params through the first image: the scaled width or -1, or 0 before
		// attachTo or when there are no images.
		return (imageViews != null && imageViews.size() > 0 && imageViews.get(0).getLayoutParams() != null) ? imageViews.get(0).getLayoutParams().width : 0;
	}

	@Override
	public int getContentHeight() {
		return (imageViews != null && imageViews.size() > 0 && imageViews.get(0).getLayoutParams() != null) ? imageViews.get(0).getLayoutParams().height : 0;
	}
}
