package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ratio.DimensionResolver;

/**
 * A card of a fixed width whose spacing around its content subclasses choose; the spacing
 * counts as the card's extra height.
 */
public abstract class BaseSizedCard extends AdCardView {
	protected int baseSpacing;
	protected int extraSpacing = 0;

	public BaseSizedCard(Context context, AdFormat adFormat, Campaign adData, ViewFactory.AdEventListener listener) {
		super(context, adFormat, adData, listener);
		this.baseSpacing = dimens.getDimension(DimensionResolver.ConfigKey.CARD_T_BTM_PD);
	}

	protected abstract float getSpacing();

	@Override
	protected int getVerticalPadding() {
		return super.getVerticalPadding() + Math.round(getSpacing());
	}
}
