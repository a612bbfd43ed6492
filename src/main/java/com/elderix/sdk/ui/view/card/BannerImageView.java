/*
 * Sizes the image template view to the banner: its bound width and height come from the
 * BANNER_WIDTH and BANNER_HEIGHT keys of the inherited dimension resolver, and the nested factory
 * builds this view from the same four arguments that the constructor passes to its superclass.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ratio.DimensionResolver;

public class BannerImageView extends ImageTemplateView {
   public BannerImageView(Context context, AdFormat apiCli, Campaign adInfo, ViewFactory.AdEventListener eventListener) {
      super(context, apiCli, adInfo, eventListener);
   }

   protected int getBoundWidth() {
      return this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_WIDTH);
   }

   protected int getBoundHeight() {
      return this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_HEIGHT);
   }

   public static class Factory implements ViewFactory {
      public BaseAdView create(Context context, AdFormat apiClient, Campaign adInfo, ViewFactory.AdEventListener eventListener) {
         return new BannerImageView(context, apiClient, adInfo, eventListener);
      }
   }
}
