/*
 * Computes the same height as the expandable app card: the first image scaled to the card width
 * plus the scaled expandable app card strip. It extends the plain card view instead of the
 * carousel, so it has no slide timer or cross-fade.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ratio.DimensionResolver;

public class ExpandableAppCardV2 extends AdCardView {
    public ExpandableAppCardV2(Context context, AdFormat adFormat, Campaign adData,
                               ViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, adData, adEventListener);
    }

    @Override
    public int getDefaultHeight() {
        final ImageAsset imgAsset = (ImageAsset) this.adData.getAsset(AssetType.IMAGE1);

        final int imgWidth = imgAsset.getWidth();
        final int imgHeight = imgAsset.getHeight();
        // Returns 0 only when both sides are 0. The integer cast truncates the scaled image height
        // before the strip is added, so a 333x100 image on a 500 wide card gives 150 (from 150.15)
        // plus the strip.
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
            return new ExpandableAppCardV2(context, adFormat, adData, adEventListener);
        }
    }
}
