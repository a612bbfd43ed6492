/*
 * A card whose default height is the first image scaled to the card width, cached in extraHeight.
 * Everything else comes from the card base, and the poster image card reuses this class with a
 * different width.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;

public class ImageCard extends AdCardView  {
	public ImageCard(Context context, AdFormat adFormat, Campaign adData,
                     ViewFactory.AdEventListener adEventListener) {
		super(context, adFormat, adData, adEventListener);
	}

	@Override
	public int getDefaultHeight() {
		final ImageAsset imgAsset = (ImageAsset) this.adData.getAsset(AssetType.IMAGE1);
		
		final int imgWidth = imgAsset.getWidth();
		final int imgHeight = imgAsset.getHeight();
		// Returns 0 only when width and height are both 0; a 1200x600 image on a 600 wide card
		// gives 600 * 0.5 = 300.
		if (imgWidth == 0 && imgHeight == 0) {
			return 0;
		} else {
			this.extraHeight = (int) (imgHeight * ((float) this.cardWidth / imgWidth));
			
			return this.extraHeight;
		}
	}

	public static class Factory implements ViewFactory {
		@Override
        public BaseAdView create(Context context, AdFormat adFormat, Campaign adData,
				ViewFactory.AdEventListener adEventListener) {
			return new ImageCard(context, adFormat, adData, adEventListener);
		}
	}
}
