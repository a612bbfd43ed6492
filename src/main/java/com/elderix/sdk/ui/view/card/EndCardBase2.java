package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.log.ImageLoader;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AdElementStyle;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;

/**
 * A splash video with its skip button and end card whose subclass lays the views over the video
 * itself (see attachViews). A card that requires landscape takes the screen turned on its side.
 * The card's content shows once the card is on screen; the video plays while it is.
 */
public abstract class EndCardBase2 extends SkipReplayView {
	/** The skip button, where a subclass keeps another button in skipButton. */
	protected View skipView = null;
	/** The cover over the video until it plays. */
	protected View cardBackground = null;
	/** The title along the top and the description along the bottom, where the campaign has them. */
	protected View headerBar = null;
	protected View footerBar = null;
	/** The ad mark, shown once the card is on screen. */
	protected View contentView = null;

	public EndCardBase2(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
		super(context, adType, adData, listener);
	}

	protected boolean requiresLandscape() {
		return false;
	}

	/** The long side of the screen across for a card that requires landscape. */
	@Override
	protected int getBoundWidth() {
		return requiresLandscape() ? Math.max(dimens.getScreenWidth(), dimens.getScreenHeight()) : super.getBoundWidth();
	}

	@Override
	protected int getBoundHeight() {
		return requiresLandscape() ? Math.min(dimens.getScreenWidth(), dimens.getScreenHeight()) : super.getBoundHeight();
	}

	protected int resolve(ConfigKey key) {
		return dimens.resolve(key);
	}

	/** The video fills the container; the card's own views go over it. */
	@Override
	public void attachTo(RelativeLayout parent) {
		super.attachTo(parent);
		attachViews(parent);
	}

	/**
	 * Makes the views a subclass lays into the wrapper, in the order it chooses: the cover (the
	 * video's poster, hidden once it plays), the title and description bars and the ad mark.
	 */
	public void attachViews(RelativeLayout wrapper) {
		playerImage = new ImageView(context);
		playerImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		playerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		if (adData.hasAsset(AssetType.COVER)) loadImage(AssetType.COVER, playerImage);
		cardBackground = playerImage;

		int icon = dimens.resolve(ConfigKey.AD_ICON_SIZE);
		headerBar = createBar(AssetType.TITLE1, RelativeLayout.ALIGN_PARENT_TOP, icon);
		footerBar = createBar(AssetType.DESC1, RelativeLayout.ALIGN_PARENT_BOTTOM, 0);

		// the ad mark in the top-left corner, clear of the skip button
		if (!hideAdIcon) {
			contentView = createAdIcon(true, 0);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			contentView.setVisibility(View.INVISIBLE);
		}
	}

	/** The text asset on the left at the given edge, or null without it. */
	private View createBar(AssetType type, int edge, int leftMargin) {
		if (!adData.hasAsset(type)) return null;
		TextView bar = new TextView(context);
		bar.setText(((AdElementStyle) adData.getAsset(type)).getText());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(edge);
		params.leftMargin = leftMargin;
		bar.setLayoutParams(params);
		return bar;
	}

	protected void showContent() {
		ImageLoader.setVisibility(View.VISIBLE, contentView);
	}

	/** The card came on screen: its video plays (or goes on). */
	protected void onVisible() {
		if (player != null && !player.isPlayingUrl(adKey)) playVideo();
	}

	/** The card left the screen: its video stops and its content hides. */
	protected void onHidden() {
		stopVideo();
		ImageLoader.setVisibility(View.INVISIBLE, contentView);
	}

	@Override
	public boolean markShown() {
		if (!super.markShown()) return false;
		onVisible();
		return true;
	}

	@Override
	public boolean markHidden() {
		if (!super.markHidden()) return false;
		onHidden();
		return true;
	}
}
