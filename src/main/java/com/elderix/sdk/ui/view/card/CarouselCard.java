/*
 * Shows up to three image assets as stacked slides in a card and cross-fades from one slide to the
 * next on a timer, with the height taken from the first image scaled to the card width.
 * slideRunnable calls advanceSlide about every 100 ms through the inherited handler and reposts
 * itself while advanceSlide returns true. advanceSlide adds up wall-clock time and calls crossFade
 * once the display time is exceeded. The tryPause override resets the clock and posts the
 * runnable, and the tryResume override removes it. Subclasses reuse this slideshow and change only
 * the height or width.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.settings.SettingType;

public class CarouselCard extends AdCardView {
	/**
	 * Index into childViews of the slide on screen; it stays -1 until createBody builds the
	 * slides.
	 */
	protected int currentIndex = -1;
    /**
     * -1 means no tick has been seen yet, so the next advanceSlide call only records the time.
     */
    protected long lastFrameTime = -1;
    protected long elapsedTime = 0;

	/**
	 * Milliseconds each slide stays before it fades; campaign settings replace both timings when
	 * present.
	 */
	protected long displayTime = 3000;
	protected long transitionTime = 500;

	protected View currentView = null;

    public CarouselCard(Context context, AdFormat adFormat, Campaign adData,
                        ViewFactory.AdEventListener adEventListener) {
		super(context, adFormat, adData, adEventListener);

		if (this.adData.hasSetting(SettingType.TRANSITION_TIME))
			this.transitionTime = (long) this.adData.getSetting(SettingType.TRANSITION_TIME);

        if (this.adData.hasSetting(SettingType.DISPLAY_TIME))
			this.displayTime = (long) this.adData.getSetting(SettingType.DISPLAY_TIME);

		// Negative settings are clamped to 0, so the animator durations and the elapsed-time math
		// stay non-negative.
		if (this.transitionTime < 0)
			this.transitionTime = 0;

		if (this.displayTime < 0)
			this.displayTime = 0;
	}

    @Override
    public int getDefaultHeight() {
		final ImageAsset imgAsset = (ImageAsset) this.adData.getAsset(AssetType.IMAGE1);

		final int imgWidth = imgAsset.getWidth();
		final int imgHeight = imgAsset.getHeight();
		// Returns 0 only when both sides are 0. Otherwise the height is scaled by
		// cardWidth/imgWidth and also stored in extraHeight: a 600x300 image on a 900 wide card
		// gives 300 * 1.5 = 450.
		if (imgWidth == 0 && imgHeight == 0) {
			return 0;
		} else {
			this.extraHeight = (int) (imgHeight * ((float) this.cardWidth / imgWidth));

			return this.extraHeight;
		}
	}

	private static final AssetType[] slideImages = new AssetType[]{AssetType.IMAGE1, AssetType.IMAGE2, AssetType.IMAGE3};

	@Override
	protected View createBody() {
		View slides = this.createSlides(slideImages, this.cardWidth);
		// Set after createSlides so the first slide counts as showing and the first fade starts
		// from index 0.
		this.currentIndex = 0;
		return slides;
	}
    private Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
			// Any exception is swallowed, and because the repost is then skipped, the tick loop
			// stops until something posts it again.
			try {
				if (advanceSlide(System.currentTimeMillis()) && handler != null)
					handler.postDelayed(slideRunnable, 100);
			} catch (Exception e) {

			}
        }
    };

	private void crossFade(final int index1, final int index2) {
		final View view1 = this.childViews.get(index1);
		final View view2 = this.childViews.get(index2);

		// The outgoing slide fades to transparent and is hidden only when its fade ends, while the
		// incoming slide turns visible as its fade-in starts, so both are drawn for transitionTime
		// ms.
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

        // Real time between ticks is accumulated, so the 100 ms posting interval need not be
        // exact.
        this.elapsedTime += (currentTimeInMillis - this.lastFrameTime);
        this.lastFrameTime = currentTimeInMillis;

        // With the defaults of 3000 and 500, the switch happens on the first tick past 3000 ms,
        // and elapsedTime restarts at -500, so the next switch comes at least 3500 ms later.
        if (this.elapsedTime > this.displayTime) {
			int previousIndex = this.currentIndex;
			// Wraps to 0 after the last child view; with three slides, index 2 goes to 0.
			this.currentIndex = (this.currentIndex + 1) % this.childViews.size();

			this.crossFade(previousIndex, this.currentIndex);

            // start below zero so the fade time does not count towards the display time
            this.elapsedTime = -transitionTime;
        }

        return true;
    }

    @Override
	public boolean tryPause() {
		if (!super.tryPause())
			return false;

		// Clearing the clock makes the advanceSlide call below only record the current time, so
		// time spent while stopped does not count.
		this.lastFrameTime = -1;
		this.elapsedTime = 0;

        if (this.advanceSlide(System.currentTimeMillis()) && handler != null) {
			// Removing before posting leaves a single pending runnable even if this runs twice.
			this.handler.removeCallbacks(slideRunnable);
			this.handler.postDelayed(slideRunnable, 100);
		}

		return true;
	}

	@Override
	public boolean tryResume() {
		if (!super.tryResume())
			return false;

		// When there is no handler, nothing was posted, so there is nothing to cancel.
		if (handler != null)
			this.handler.removeCallbacks(slideRunnable);

		return true;
	}

    public static class Factory implements ViewFactory {
		@Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
				ViewFactory.AdEventListener adEventListener) {
			return new CarouselCard(context, adFormat, adData, adEventListener);
		}
	}
}
