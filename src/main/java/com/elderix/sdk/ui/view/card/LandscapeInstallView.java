/*
 * Builds a landscape end card that fills the bound width and height and shows an install button in
 * the bottom-right corner. attachViews first runs the base setup and then builds the install
 * button and the skip view. It passes the first batch of views, attaches the end card and finishes
 * the layout before passing the content, dismiss layer, logo and skip view. Clicks on the install
 * button go to the shared clickListener. Visibility changes add only a showContent call to the
 * base behaviour.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;

public class LandscapeInstallView extends EndCardBase2 {
	public static class Factory implements ViewFactory {
		@Override
		public BaseAdView create(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
			return new LandscapeInstallView(context, adType, adData, listener);
		}
	}
	
	public LandscapeInstallView(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
		super(context, adType, adData, listener);
	}

	@Override
	protected RelativeLayout.LayoutParams createLayoutParams() {
		return new RelativeLayout.LayoutParams(getBoundWidth(), getBoundHeight());
	}

	@Override
	protected boolean requiresLandscape() {
		return true;
	}

	@Override
	public void attachViews(RelativeLayout wrapper) {
		super.attachViews(wrapper);
		
		// The install button is stored in the skipButton field, while the actual skip control is
		// held in skipView.
		skipButton = createInstallButton();
		skipView = createSkipButton();
		
		com.elderix.sdk.log.ImageLoader.addViews(wrapper, new View[]{cardBackground, skipButton, headerBar, footerBar});
		attachEndCard((ViewGroup)wrapper);
		finishLayout();
		
		com.elderix.sdk.log.ImageLoader.addViews(wrapper, new View[]{contentView, dismissLayer, logoView, skipView});
	}
	
	@Override
	protected void onVisible() {
		super.onVisible();
		showContent();
	}
	
	protected ImageButton createInstallButton() {
		ImageButton button = new ImageButton(context);
		RelativeLayout.LayoutParams installLayout = new RelativeLayout.LayoutParams(resolve(ConfigKey.APP_VIDEO_INSTALL_WIDTH), resolve(ConfigKey.APP_VIDEO_INSTALL_HEIGHT));
		installLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The same margin key is used for the bottom and right offsets, so the button sits equally
		// inset from both edges.
		installLayout.bottomMargin = resolve(ConfigKey.APP_VIDEO_INSTALL_MARGIN);
		installLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		installLayout.rightMargin = resolve(ConfigKey.APP_VIDEO_INSTALL_MARGIN);
		
		button.setLayoutParams(installLayout);
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		
		button.setBackgroundDrawable(drawableCache.loadDrawable("btn_landscape_video_install_android_nm.png"));
		// The touch listener swaps between the pressed ("_at") and normal ("_nm") images. The
		// normal image is also set as the starting background.
		button.setOnTouchListener(com.elderix.sdk.log.ImageLoader.createTouchListener(drawableCache.loadDrawable("btn_landscape_video_install_android_at.png"), drawableCache.loadDrawable("btn_landscape_video_install_android_nm.png")));
		button.setOnClickListener(clickListener);
		return button;
	}
}
