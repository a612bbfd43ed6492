/*
 * A sized card that takes its width from the card width dimension and uses a constant spacing; all
 * other layout comes from the sized-card base.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ratio.DimensionResolver;

public class FixedRatioCard extends BaseSizedCard {
    public FixedRatioCard(Context context, AdFormat adFormat, Campaign adData,
                          ViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, adData, adEventListener);
        // Assigned after super returns, so anything the base constructor derived from cardWidth
        // still used the earlier value.
        this.cardWidth = this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_BD_W);
    }

    @Override
    protected float getSpacing() {
        return 16.666668f;
    }

    public static class Factory implements ViewFactory {
        @Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
                                 ViewFactory.AdEventListener adEventListener) {
            return new FixedRatioCard(context, adFormat, adData, adEventListener);
        }
    }
}
