/*
 * A sized card that takes its width from the card width dimension and spaces its content by the
 * sum of the base and extra spacing fields.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ratio.DimensionResolver;

public class OffsetCard extends BaseSizedCard {
    public OffsetCard(Context context, AdFormat adFormat, Campaign adData,
                      ViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, adData, adEventListener);
        // Set after the base constructor, which therefore ran with the earlier width.
        this.cardWidth = this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_BD_W);
    }

    @Override
    protected float getSpacing() {
        // Spacing grows by extraSpacing on top of baseSpacing; the cast makes the sum floating
        // point.
        return (float) this.baseSpacing + this.extraSpacing;
    }

    public static class Factory implements ViewFactory {
        @Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
                                 ViewFactory.AdEventListener adEventListener) {
            return new OffsetCard(context, adFormat, adData, adEventListener);
        }
    }
}
