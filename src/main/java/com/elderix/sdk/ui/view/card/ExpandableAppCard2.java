/*
 * A video card sized from its cover image rather than its video. The cover height is scaled to the
 * card width, and a configured app-card height, passed through scaleToCardWidth, is added. The
 * private constructor leaves the factory as the only way to build one.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ratio.DimensionResolver;

public class ExpandableAppCard2 extends BaseVideoCard {

  public static class ExpandableAppCardFactory implements ViewFactory {
    @Override
    public BaseAdView create(Context context, AdFormat format, Campaign data, AdEventListener listener) {
      return new ExpandableAppCard2(context, format, data, listener);
    }
  }

  private ExpandableAppCard2(Context context, AdFormat format, Campaign data, ViewFactory.AdEventListener listener) {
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

    float cardRatio = (float) cardWidth / w;
    // For example, a 600x300 cover on a 300 px card gives 150 before the configured part.
    extraHeight = (int) (h * cardRatio)
        + scaleToCardWidth(dimens.getDimension(DimensionResolver.ConfigKey.EXPANDABLE_APPCARD_CARD_HEIGHT));
    return extraHeight;
  }
}
