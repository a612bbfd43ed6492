/*
 * A carousel card whose default height adds the value applyDismissRule returns for the custom-card
 * asset to the first image scaled to the card width. Slide timing and fading come unchanged from
 * the carousel parent.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;

public class CustomCard extends CarouselCard {
    public CustomCard(Context context, AdFormat adFormat, Campaign adData,
                      ViewFactory.AdEventListener adEventListener) {
        super(context, adFormat, adData, adEventListener);
    }

    private int getCustomCardHeight() {
        return this.applyDismissRule(AssetType.CUSTOMCARD);
    }

    @Override
    public int getDefaultHeight() {
        final ImageAsset imgAsset = (ImageAsset) this.adData.getAsset(AssetType.IMAGE1);

        final int imgWidth = imgAsset.getWidth();
        final int imgHeight = imgAsset.getHeight();
        // Both sizes 0 yields 0 without the extra part. Otherwise, for example, a 600x300 image on
        // a 900 wide card gives 450 plus getCustomCardHeight(), and the sum is cached in
        // extraHeight.
        if (imgWidth == 0 && imgHeight == 0) {
            return 0;
        } else {
            this.extraHeight = (int) (imgHeight * ((float) this.cardWidth / imgWidth)) + this.getCustomCardHeight();

            return this.extraHeight;
        }
    }

    public static class Factory implements ViewFactory {
        @Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
                                 ViewFactory.AdEventListener adEventListener) {
            return new CustomCard(context, adFormat, adData, adEventListener);
        }
    }
}
