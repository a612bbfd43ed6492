/*
 * Runs the same slideshow as the full-width carousel but builds its slides at half the card width
 * and sizes the card from the first image scaled to that half width. slideRunnable ticks
 * advanceSlide every 100 ms through the handler, and advanceSlide cross-fades to the next slide
 * once more than displayTime ms have accumulated. The tryPause override restarts the tick loop
 * with a fresh clock, and the tryResume override cancels it. Unlike the full-width carousel, it
 * neither clamps negative timings nor catches exceptions in the tick.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.settings.SettingType;

public class HalfWidthCarousel extends AdCardView {
    /**
     * Position in childViews of the visible slide; createBody sets it to 0.
     */
    protected int currentIndex = -1;
    /**
     * -1 marks that no tick has run since the last reset.
     */
    protected long lastFrameTime = -1;
    protected long elapsedTime = 0;

	/**
	 * Milliseconds per slide and per fade. Campaign settings override them when present, and
	 * negative values are kept as given.
	 */
	protected long displayTime = 3000;
	protected long transitionTime = 500;
	
	/**
	 * Holds the slide container from createBody, which is cast to RelativeLayout, so createSlides
	 * must return one.
	 */
	private RelativeLayout imageLayout = null;
	private ImageView imageView2 = null;

    public HalfWidthCarousel(Context context, AdFormat adFormat, Campaign adData,
                             ViewFactory.AdEventListener adEventListener) {
		super(context, adFormat, adData, adEventListener);

		if (this.adData.hasSetting(SettingType.TRANSITION_TIME))
			this.transitionTime = (long) this.adData.getSetting(SettingType.TRANSITION_TIME);

        if (this.adData.hasSetting(SettingType.DISPLAY_TIME))
			this.displayTime = (long) this.adData.getSetting(SettingType.DISPLAY_TIME);
	}

    @Override
    public int getDefaultHeight() {
		final ImageAsset imgAsset = (ImageAsset) this.adData.getAsset(AssetType.IMAGE1);

		final int imgWidth = imgAsset.getWidth();
		final int imgHeight = imgAsset.getHeight();
		if (imgWidth == 0 && imgHeight == 0) {
			return 0;
		} else {
			// cardWidth / 2 is integer division before the float cast. For example, cardWidth 901
			// gives 450, and a 600x400 image then yields floor(400 * 0.75) = 300.
			this.extraHeight = (int) Math.floor(imgHeight * ((float) (this.cardWidth / 2) / imgWidth));
			
			return this.extraHeight;
		}
	}

	private static final AssetType[] slideImages = new AssetType[]{AssetType.IMAGE1, AssetType.IMAGE2, AssetType.IMAGE3};

	@Override
	protected View createBody() {
		// Slides are built at half the card width, matching the height computed above.
		this.imageLayout = (RelativeLayout) this.createSlides(slideImages, this.cardWidth / 2);
		this.currentIndex = 0;
		return this.imageLayout;
	}
    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
			// There is no try/catch here, so an exception from advanceSlide or the repost
			// propagates out of run.
			if (advanceSlide(System.currentTimeMillis()) && handler != null)
				handler.postDelayed(slideRunnable, 100);
        }
    };

	private void crossFade(final int index1, final int index2) {
		final View view1 = this.childViews.get(index1);
		final View view2 = this.childViews.get(index2);

		// The old slide fades out and goes INVISIBLE only at the end, while the new one turns
		// VISIBLE as its fade starts, so for transitionTime ms both are drawn.
		ViewPropertyAnimator.animate(view1).alpha(0.f).setDuration(this.transitionTime).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				view1.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}
		}).start();
		
		ViewPropertyAnimator.animate(view2).alpha(1.f).setDuration(this.transitionTime).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				view2.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator arg0) {

			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}
		}).start();
	}

    protected boolean advanceSlide(long currentTimeInMillis) {
        if (this.lastFrameTime == -1) {
            this.lastFrameTime = currentTimeInMillis;

            return true;
        }

        // Real time between ticks accumulates. With the defaults, the switch occurs on the first
        // tick past 3000 ms, and resetting to -500 means the next switch comes at least 3500 ms
        // later.
        this.elapsedTime += (currentTimeInMillis - this.lastFrameTime);
        this.lastFrameTime = currentTimeInMillis;

        if (this.elapsedTime > this.displayTime) {
			int previousIndex = this.currentIndex;
			// Cycles through all child views; with three slides the order is 0, 1, 2, 0.
			this.currentIndex = (this.currentIndex + 1) % this.childViews.size();

			crossFade(previousIndex, this.currentIndex);

            // start below zero so the fade time does not count towards the display time
            this.elapsedTime = -transitionTime;
        }

        return true;
    }

    @Override
	public boolean tryPause() {
		if (!super.tryPause())
			return false;

		// Zeroing the clock makes the advanceSlide call below only record the time.
		this.lastFrameTime = -1;
		this.elapsedTime = 0;

        if (this.advanceSlide(System.currentTimeMillis()) && handler != null) {
			// Cancelling before posting leaves exactly one pending tick.
			this.handler.removeCallbacks(slideRunnable);
			this.handler.postDelayed(slideRunnable, 100);
		}

		return true;
	}

	@Override
	public boolean tryResume() {
		if (!super.tryResume())
			return false;

		// Without a handler, nothing was posted, so nothing needs removing.
		if (handler != null)
			this.handler.removeCallbacks(slideRunnable);

		return true;
	}

    public static class Factory implements ViewFactory {
		@Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
				ViewFactory.AdEventListener adEventListener) {
			return new HalfWidthCarousel(context, adFormat, adData, adEventListener);
		}
	}
}
