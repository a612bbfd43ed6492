/*
 * Image template card whose bounds and skip button are sized by the dimension resolver. For the
 * general splash image creative type the card takes the full dimens height; any other type has its
 * height limited to CONTENT_HEIGHT.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.creative.CreativeType;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;

/**
 * Image card with a skip button. Both bounds come from dimens.
 */
public class SkipHeightButtonView extends ImageTemplateView {
	
	public SkipHeightButtonView(Context context, AdFormat format, Campaign adData, ViewFactory.AdEventListener adEventListener) {
		super(context, format, adData, adEventListener);
	}
	
	public static class SkipHeightButtonFactory implements ViewFactory {
    	@Override
		public BaseAdView create(Context context, AdFormat format, Campaign adData, AdEventListener adEventListener) {
			return new SkipHeightButtonView(context, format, adData, adEventListener);
		}
    }

	@Override
	protected int getBoundWidth() {
		if (CreativeType.isSplash2GeneralImage(this.adData.getCreativeType()))
			return dimens.getWidth();
		else
			return dimens.getWidth();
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
		
		// Runs after super.attachTo, so the skip button is added last and draws above the
		// template's content. It is sized by G_SKIP_WIDTH and G_SKIP_HEIGHT and given the normal
		// and pressed image names.
		closeButton = createButton(
				dimens.getSize(ConfigKey.G_SKIP_WIDTH),
				dimens.getSize(ConfigKey.G_SKIP_HEIGHT),
				"btn_skip_nm.png", "btn_skip_at.png");
		
		parent.addView(closeButton);
	}
}
