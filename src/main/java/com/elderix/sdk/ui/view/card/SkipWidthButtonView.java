/*
 * Image template card with a skip button, with bounds taken from the dimension resolver. The
 * general splash image creative type gets the full dimens width and height, and any other type
 * gets CONTENT_WIDTH by CONTENT_HEIGHT.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.creative.CreativeType;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;

public class SkipWidthButtonView extends ImageTemplateView {
	
	public SkipWidthButtonView(Context context, AdFormat format, Campaign adData, ViewFactory.AdEventListener adEventListener) {
		super(context, format, adData, adEventListener);
	}
	
	public static class SkipWidthButtonFactory implements ViewFactory {
    	@Override
		public BaseAdView create(Context context, AdFormat format, Campaign adData, AdEventListener adEventListener) {
			return new SkipWidthButtonView(context, format, adData, adEventListener);
		}
    }

	@Override
	protected int getBoundWidth() {
		if (CreativeType.isSplash2GeneralImage(this.adData.getCreativeType()))
			return dimens.getWidth();
		else
			return dimens.getSize(ConfigKey.CONTENT_WIDTH);
	}

	@Override
	protected int getBoundHeight() {
		if (CreativeType.isSplash2GeneralImage(this.adData.getCreativeType()))
			return dimens.getHeight();
		else
			return dimens.getSize(ConfigKey.CONTENT_HEIGHT);
	}

	@Override
	public void attachTo(RelativeLayout parent) {
		super.attachTo(parent);
		
		// Created after super.attachTo and added last, so it sits on top; its size comes from
		// G_SKIP_WIDTH and G_SKIP_HEIGHT, with the normal and pressed skip images.
		closeButton = createButton(
				dimens.getSize(ConfigKey.G_SKIP_WIDTH),
				dimens.getSize(ConfigKey.G_SKIP_HEIGHT),
				"btn_skip_nm.png", "btn_skip_at.png");
		
		parent.addView(closeButton);
	}

}
