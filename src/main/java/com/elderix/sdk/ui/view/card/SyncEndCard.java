/*
 * Adds a strip of up to three end-card images below a video card and switches which one shows as
 * playback progresses. The constructor builds presentationTimes with one entry per end-card asset
 * present, in the same order attachTo later creates endCardViews, so the two lists share indexes.
 * attachTo registers a playback listener whose onProgress picks the end card and calls
 * updateEndCardVisibility, which shows that card and hides the rest. showVideo and pauseVideo
 * reset the choice to the first end card when its time is 0, and to none otherwise. The card's
 * height is the cover image scaled to the card width plus the strip.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.settings.SettingType;
import com.elderix.sdk.ratio.DimensionResolver;

import java.util.ArrayList;

public class SyncEndCard extends BaseVideoCard {
	/**
	 * For each end card, the playback position at which it becomes eligible to show; index i
	 * matches endCardViews index i.
	 */
	private ArrayList<Integer> presentationTimes = null;
	
	private ArrayList<ImageView> endCardViews = null;
	private ViewPropertyAnimator timer = null;
	
	/**
	 * Index of the end card on screen, or -1 for none.
	 */
	private int currentEndCard = -1;
	private int previousEndCard = -1;
	
	private RelativeLayout endCardLayout = null;

    /**
     * Private, so instances come only from the Factory.
     */
    private SyncEndCard(Context context, AdFormat adFormat, Campaign adData, ViewFactory.AdEventListener adEventListener) {
		super(context, adFormat, adData, adEventListener);

		
		this.presentationTimes = new ArrayList<Integer>();
		
		if (this.adData.hasAsset(AssetType.ENDCARD1)) {
			// Setting values are floored to whole ints, and missing end-card assets add no entry,
			// so with only ENDCARD1 and ENDCARD3 present, index 1 belongs to ENDCARD3.
			this.presentationTimes.add((int) Math.floor(this.adData.getSetting(SettingType.PRESENTATION_TIME1)));
		}
		
		if (this.adData.hasAsset(AssetType.ENDCARD2)) {
			this.presentationTimes.add((int) Math.floor(this.adData.getSetting(SettingType.PRESENTATION_TIME2)));
		}
		
		if (this.adData.hasAsset(AssetType.ENDCARD3)) {
			this.presentationTimes.add((int) Math.floor(this.adData.getSetting(SettingType.PRESENTATION_TIME3)));
		}
		
		if (this.presentationTimes.size() > 0) {
			this.currentEndCard = 0;
			
			final int videoDuration = this.getVideoDuration();
			
			// end cards after the first without a time are spread evenly over the video
			for (int t = 0; t < this.presentationTimes.size(); ++t) {
				// The first card keeps its value even when it is 0. For example, three cards where
				// the last two are 0, with a 30000 duration, get 10000 and 20000.
				if (t > 0 && this.presentationTimes.get(t) == 0) {
					this.presentationTimes.set(t, (int) Math.floor(((float) t / this.presentationTimes.size()) * videoDuration));
				}
			}
			
		} else {
			this.currentEndCard = -1;
		}
	}
	
	/**
	 * Lays the end cards into a strip below the video; while it plays, the last one whose
	 * presentation time has come shows.
	 */
	@Override
	public void attachTo(RelativeLayout parent) {
		super.attachTo(parent);

		final int height = this.scaleToCardWidth(this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_V_SYNCHCARD_H));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.cardWidth, height);
		// Placed below the video body, which super.attachTo has already attached, so bodyView's id
		// is in place here.
		params.addRule(RelativeLayout.BELOW, this.bodyView.getId());
		this.endCardLayout = new RelativeLayout(this.context);
		this.endCardLayout.setLayoutParams(params);
		this.endCardLayout.setOnClickListener(this.clickListener2);

		this.endCardViews = new ArrayList<ImageView>();
		for (AssetType type : new AssetType[]{AssetType.ENDCARD1, AssetType.ENDCARD2, AssetType.ENDCARD3}) {
			if (!this.adData.hasAsset(type)) continue;
			// Each image fills the whole strip; stacked in one RelativeLayout they overlap, and
			// visibility decides which one is seen.
			ImageView image = this.createImageView(this.cardWidth, height, new RelativeLayout.LayoutParams(this.cardWidth, height));
			this.loadImage(type, image);
			this.endCardViews.add(image);
			this.endCardLayout.addView(image);
		}
		this.cardLayout.addView(this.endCardLayout);
		// Applies the choice made in the constructor, so the first end card shows from the start
		// if any exist.
		this.updateEndCardVisibility();

		this.dismissHandlers.add(new PlaybackListener() {
			@Override
			public void onProgress(int position) {
				// Keeps the current card unless some time has been reached. The highest index
				// whose time is at or below position wins, so times 0, 10000, 20000 at position
				// 15000 select index 1.
				int next = currentEndCard;
				for (int i = 0; i < presentationTimes.size(); i++) {
					if (presentationTimes.get(i) <= position) next = i;
				}
				// Visibility is updated only on a change, so repeated progress ticks with the same
				// choice do no view work.
				if (next != currentEndCard) {
					previousEndCard = currentEndCard;
					currentEndCard = next;
					updateEndCardVisibility();
				}
			}

			@Override
			public void onStop() {}

			@Override
			public void onPause() {}

			@Override
			public void onResume() {}
		});
	}

	private int getVideoDuration() {
		// Casts the video asset to VideoAsset; its duration is used only to spread untimed end
		// cards.
		return ((VideoAsset) this.adData.getAsset(AssetType.VIDEO)).getDuration();
	}
	
	private void updateEndCardVisibility() {
		if (this.endCardViews != null) {
			for (int index = 0; index < this.endCardViews.size(); ++index) {
				// GONE rather than INVISIBLE, so hidden cards take no layout space; -1 hides them
				// all.
				this.endCardViews.get(index).setVisibility(index == this.currentEndCard ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	private void releaseTimer() {
		if (this.timer != null) {
			// Cancels any animator held in timer, locking on it while cancelling.
			synchronized (this.timer) {
				this.timer.cancel();
			}
		}
	}

    @Override
	protected void showVideo() {
		super.showVideo();

        this.releaseTimer();

        this.hideCover();

		this.previousEndCard = -1;
		// A first card with time 0 shows at once; otherwise none shows until onProgress reaches a
		// presentation time.
		if (!this.presentationTimes.isEmpty() && this.presentationTimes.get(0) == 0)
			this.currentEndCard = 0;
		else
			this.currentEndCard = -1;

		this.updateEndCardVisibility();
	}

    @Override
	protected void pauseVideo() {
		super.pauseVideo();

		this.releaseTimer();

		this.showCover();

		if (!this.presentationTimes.isEmpty() && this.presentationTimes.get(0) == 0) {
			this.currentEndCard = 0;
		} else {
			this.currentEndCard = -1;
		}

        this.updateEndCardVisibility();

		// onReset runs after the end-card state is reset and the cover is shown.
		this.onReset();
	}
	
	@Override
	public int getDefaultHeight() {
		final ImageAsset imgAsset = (ImageAsset) this.adData.getAsset(AssetType.COVER);
		
		final int imgWidth = imgAsset.getWidth();
		final int imgHeight = imgAsset.getHeight();
		// Both cover sides 0 yield 0 with no strip. Otherwise a 1280x720 cover on a 640 wide card
		// gives 360 plus the scaled strip height, stored in extraHeight.
		if (imgWidth == 0 && imgHeight == 0) {
			return 0;
		} else {
			this.extraHeight = (int) (imgHeight * ((float) this.cardWidth / imgWidth)) + this.scaleToCardWidth(this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_V_SYNCHCARD_H));
			
			return this.extraHeight;
		}
	}

	public static class Factory implements ViewFactory {
		@Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
				ViewFactory.AdEventListener adEventListener) {
			return new SyncEndCard(context, adFormat, adData, adEventListener);
		}
	}
}
