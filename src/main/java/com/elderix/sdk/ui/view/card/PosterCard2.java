/*
 * An overlay video card that takes its width from the configured poster width and uses its
 * computed height as its vertical padding.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ratio.DimensionResolver;

public class PosterCard2 extends OverlayVideoCard {

  public static class PosterCardFactory implements ViewFactory {
    @Override
    public BaseAdView create(Context context, AdFormat format, Campaign data, AdEventListener listener) {
      return new PosterCard2(context, format, data, listener);
    }
  }

  public PosterCard2(Context context, AdFormat format, Campaign data, ViewFactory.AdEventListener listener) {
    super(context, format, data, listener);
    // The width must be replaced before getDefaultHeight runs; the call is made for its side
    // effect of filling extraHeight, which getVerticalPadding returns.
    cardWidth = dimens.getDimension(DimensionResolver.ConfigKey.CARD_POSTER_BD_W);
    getDefaultHeight();
  }

  @Override
  protected int getVerticalPadding() {
    return extraHeight;
  }
}
