/*
 * A video card whose height is the video scaled to the card width plus the extra height that
 * applyDismissRule gives for the custom card asset.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.VideoAsset;

public class CustomCard2 extends BaseVideoCard {

  public static class CustomCardFactory implements ViewFactory {
    @Override
    public BaseAdView create(Context context, AdFormat format, Campaign data, AdEventListener listener) {
      return new CustomCard2(context, format, data, listener);
    }
  }

  public CustomCard2(Context context, AdFormat format, Campaign data, ViewFactory.AdEventListener listener) {
    super(context, format, data, listener);
  }

  @Override
  public int getDefaultHeight() {
    VideoAsset asset = (VideoAsset) adData.getAsset(AssetType.VIDEO);
    int w = asset.getWidth();
    int h = asset.getHeight();
    // With no width there is nothing to scale, so 0 is returned and extraHeight is left as it was.
    if (w == 0) {
      return 0;
    }

    float cardRatio = (float) cardWidth / w;
    // For example, a 720 px card and a 1440x810 video give 405, plus the custom card part.
    extraHeight = (int) (h * cardRatio) + getCustomCardHeight();
    return extraHeight;
  }

  private int getCustomCardHeight() {
    return applyDismissRule(AssetType.CUSTOMCARD);
  }
}
