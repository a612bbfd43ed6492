/*
 * An image card built at the poster width whose vertical padding is the cached image height;
 * querying that padding also zeroes the side padding.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ratio.DimensionResolver;

public class PosterImageCard extends ImageCard {
    public PosterImageCard(Context context, AdFormat adFormat, Campaign adData,
                      ViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, adData, adEventListener);
        // Set after super, so getDefaultHeight scales the image to the poster width.
        this.cardWidth = dimens.getDimension(DimensionResolver.ConfigKey.CARD_POSTER_BD_W);
    }

    @Override
    protected int getVerticalPadding() {
        // Each padding query forces sidePadding to 0, so code that reads sidePadding before this
        // call sees its earlier value.
        this.sidePadding = 0;

        return this.extraHeight;
    }

    public static class Factory implements ViewFactory {
        @Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
                                 ViewFactory.AdEventListener adEventListener) {
            return new PosterImageCard(context, adFormat, adData, adEventListener);
        }
    }
}
