/*
 * A video card whose sound toggle image follows the mute state. Unmuting through onDetach shows
 * the audio-on image, and muting through onReset shows the audio-off image, each after the base
 * class has updated the player. The card height is the video scaled to the card width. The
 * player's duration goes to the countdown and companion before the base class reveals the video.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.VideoAsset;

public class AudioCard extends BaseVideoCard {

  /**
   * Builds a new AudioCard on every call.
   */
  public static class CardVideoVastFactory implements ViewFactory {
    @Override
    public BaseAdView create(Context context, AdFormat format, Campaign data, AdEventListener listener) {
      return new AudioCard(context, format, data, listener);
    }
  }

  public AudioCard(Context context, AdFormat format, Campaign data, ViewFactory.AdEventListener listener) {
    super(context, format, data, listener);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (audioToggle != null) {
      audioToggle.setBackgroundDrawable(drawableCache.loadDrawable("stream_audio_on.png"));
    }
  }

  @Override
  public void onReset() {
    super.onReset();
    if (audioToggle != null) {
      audioToggle.setBackgroundDrawable(drawableCache.loadDrawable("stream_audio_off.png"));
    }
  }

  @Override
  public int getDefaultHeight() {
    VideoAsset asset = (VideoAsset) adData.getAsset(AssetType.VIDEO);
    int w = asset.getWidth();
    int h = asset.getHeight();
    // A zero-width asset gives no ratio to scale by, so the height is reported as 0.
    if (w == 0) {
      return 0;
    }

    // For example, a 640 px card and a 1280x720 video give a ratio of 0.5 and a height of 360,
    // which is also kept in extraHeight.
    float cardRatio = (float) cardWidth / w;
    extraHeight = (int) (h * cardRatio);
    return extraHeight;
  }

  @Override
  protected void showVideo() {
    int duration = player.getDuration();

    if (duration != 0 && overlayView != null) overlayView.setDuration(duration);
    if (duration != 0 && cardCallback != null) cardCallback.setDuration(duration);

    super.showVideo();
  }

  @Override
  public void release() {
    synchronized (this) {
      super.release();
    }
  }
}
