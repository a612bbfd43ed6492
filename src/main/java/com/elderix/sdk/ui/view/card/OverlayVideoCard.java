/*
 * A video card with an optional extra overlay view that is shown once the video appears and hidden
 * whenever playback pauses. The card height is the video height scaled to the card width.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.settings.EngageArea;

public class OverlayVideoCard extends BaseVideoCard {

  public static class OverlayVideoCardFactory implements ViewFactory {
    @Override
    public BaseAdView create(Context context, AdFormat format, Campaign data, AdEventListener listener) {
      return new OverlayVideoCard(context, format, data, listener);
    }
  }

  /**
   * Left null here; when a subclass sets it, showVideo and pauseVideo toggle its visibility after
   * the base class has acted.
   */
  protected View overlayView2 = null;
  protected EngageArea overlayData = null;

  public OverlayVideoCard(Context context, AdFormat format, Campaign data, ViewFactory.AdEventListener listener) {
    super(context, format, data, listener);
  }

  @Override
  public int getDefaultHeight() {
    VideoAsset asset = (VideoAsset) adData.getAsset(AssetType.VIDEO);
    int w = asset.getWidth();
    int h = asset.getHeight();
    // A zero-width video gives 0, since there is no ratio to scale by.
    if (w == 0) {
      return 0;
    }

    // A 360 px card and a 720x1280 video give 0.5 and 640.
    float cardRatio = (float) cardWidth / w;
    extraHeight = (int) (h * cardRatio);
    return extraHeight;
  }

  @Override
  public void showVideo() {
    super.showVideo();
    if (overlayView2 != null) overlayView2.setVisibility(View.VISIBLE);
  }

  @Override
  protected void pauseVideo() {
    super.pauseVideo();
    if (overlayView2 != null) overlayView2.setVisibility(View.GONE);
  }
}
