/*
 * A carousel card built at the poster width whose vertical padding equals the height last cached
 * in extraHeight, so the padding follows the image-based height from the carousel's
 * getDefaultHeight.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ratio.DimensionResolver;

public class PosterCard extends CarouselCard {
    public PosterCard(Context context, AdFormat adFormat, Campaign adData,
                      ViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, adData, adEventListener);

        // The width changes only after super returns; later sizing such as getDefaultHeight uses
        // the poster width.
        this.cardWidth = dimens.getDimension(DimensionResolver.ConfigKey.CARD_POSTER_BD_W);
    }

    @Override
    protected int getVerticalPadding() {
        return this.extraHeight;
    }

    public static class Factory implements ViewFactory {
        @Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
                                 ViewFactory.AdEventListener adEventListener) {
            return new PosterCard(context, adFormat, adData, adEventListener);
        }
    }
}
