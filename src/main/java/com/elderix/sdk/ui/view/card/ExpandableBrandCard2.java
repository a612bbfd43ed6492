/*
 * A video card sized from its cover image. The cover height is scaled to the card width, and the
 * configured brand-card height, passed through scaleToCardWidth, is added. Only the factory can
 * build it, since the constructor is private.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ratio.DimensionResolver;

public class ExpandableBrandCard2 extends BaseVideoCard {

  public static class ExpandableBrandCardFactory implements ViewFactory {
    @Override
    public BaseAdView create(Context context, AdFormat format, Campaign data, AdEventListener listener) {
      return new ExpandableBrandCard2(context, format, data, listener);
    }
  }

  private ExpandableBrandCard2(Context context, AdFormat format, Campaign data, ViewFactory.AdEventListener listener) {
    super(context, format, data, listener);
  }

  @Override
  public int getDefaultHeight() {
    ImageAsset asset = (ImageAsset) adData.getAsset(AssetType.COVER);
    int w = asset.getWidth();
    int h = asset.getHeight();
    // Only a cover with both sides 0 gives 0.
    if (w == 0 && h == 0) {
      return 0;
    }

    // For example, a 1000x500 cover on a 500 px card gives 250 before the configured part.
    float cardRatio = (float) cardWidth / w;
    extraHeight = (int) (h * cardRatio)
        + scaleToCardWidth(dimens.getDimension(DimensionResolver.ConfigKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
    return extraHeight;
  }
}
