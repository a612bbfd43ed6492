/*
 * A carousel card whose default height is the first image scaled to the card width plus a strip
 * sized by the expandable app card dimension passed through scaleToCardWidth. Slide timing, fading
 * and pausing are inherited from the carousel card.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ratio.DimensionResolver;

public class ExpandableAppCard extends CarouselCard {
    private static final int PLACEHOLDER_COLOR = Color.parseColor("#999999");

    public ExpandableAppCard(Context context, AdFormat adFormat, Campaign adData,
                             ViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, adData, adEventListener);
    }

    @Override
    public int getDefaultHeight() {
        final ImageAsset imgAsset = (ImageAsset) this.adData.getAsset(AssetType.IMAGE1);

        final int imgWidth = imgAsset.getWidth();
        final int imgHeight = imgAsset.getHeight();
        // A 0 by 0 image gives 0 with no strip added. Otherwise a 400x200 image on an 800 wide
        // card gives 200 plus the scaled strip height, and the sum is also stored in extraHeight.
        if (imgWidth == 0 && imgHeight == 0) {
            return 0;
        } else {
            this.extraHeight = (int) (imgHeight * ((float) this.cardWidth / imgWidth)) + this.scaleToCardWidth(this.dimens.getDimension(DimensionResolver.ConfigKey.EXPANDABLE_APPCARD_CARD_HEIGHT));

            return this.extraHeight;
        }
    }

    public static class Factory implements ViewFactory {
        @Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
                                 ViewFactory.AdEventListener adEventListener) {
            return new ExpandableAppCard(context, adFormat, adData, adEventListener);
        }
    }
}
