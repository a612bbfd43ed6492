/*
 * Shared playback logic for card ads that show a video in a texture view under a cover image.
 * Activation through tryPause starts playback through startPlayback once a surface exists.
 * progressLoop then polls until the player passes 100 ms and calls showVideo, which swaps the
 * cover for the video and starts positionUpdater, feeding the dismiss handlers. A stop or
 * completion leads to pauseVideo, which arms timeoutRunnable to report progress and free the
 * player. These runnables share playPosition, adKey and the flags below, and run on the handler's
 * thread.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.engine.VideoPlayer;
import com.elderix.sdk.log.ImageLoader;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.CompanionView;
import com.elderix.sdk.ui.OverlayView;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.MediaListener;
import com.elderix.sdk.ui.view.widget.AudioToggleView;
import com.elderix.sdk.ui.view.widget.CountdownView;
import com.elderix.sdk.ui.view.dismiss.DismissLayer;

import java.util.ArrayList;
import java.util.Map;

public abstract class BaseVideoCard extends AdCardView {

  protected PlaybackListener playbackListener = null;

  protected CountdownView overlayView = null;
  protected AdImageView primaryView = null;
  protected AdImageView secondaryView = null;
  protected String configKey = null;
  protected ImageView soundIcon = null;
  protected ImageButton soundButton = null;
  protected AdImageView audioToggle = null;
  protected DismissLayer timeBar = null;
  protected CompanionView cardCallback = null;
  protected OverlayView statusCallback = null;
  protected boolean autoPlay = false;
  /**
   * Starts muted; the sound toggle flips it, and onReset forces it back to true.
   */
  protected boolean muted = true;
  protected boolean paused2 = false;
  protected boolean playing = false;
  /**
   * Set by tryPause and cleared by tryResume; progress polling and surface-triggered autoplay run
   * only while it is true.
   */
  protected boolean active2 = false;
  protected RelativeLayout container = null;
  /**
   * Millisecond position where the next fresh play starts; saved on stop and by positionUpdater,
   * and reset to 0 after completion or timeout.
   */
  private int playPosition = 0;
  private boolean resumePending = false;
  /**
   * True after a non-repeating run has finished; only then does pauseVideo bring back the cover
   * and sound button. tryPause clears it.
   */
  private boolean prepared = false;
  /**
   * True while the cover shows a frame captured from the video, whose bitmap this class recycles.
   */
  protected boolean hasCover = false;
  protected boolean autoRepeat = true;
  /**
   * Idle time of 180000 ms before a paused video is released; the SDK settings may replace it.
   */
  private long timeoutMs = 180000;
  /**
   * Stays -1 until progressLoop reads the duration; reportProgress does nothing until then, so it
   * never divides by -1.
   */
  private int duration = -1;
  private boolean progressReported = false;
  private boolean completed = false;
  private boolean reporting = false;

  protected Runnable startPlayback = new Runnable() {
    @Override
    public void run() {
      // Without a player or a surface nothing can start; a new surface posts this runnable again
      // when the card is active and autoplays.
      if (player == null || surface == null) return;
      if (!player.isCurrent(adKey)) {
        // The player now holds another ad, so the saved pause no longer applies and a fresh play
        // follows.
        resumePending = false;
      } else {
        // resume a paused video on the current surface
        if (resumePending) {
          // Returns with resumePending still set, so a later run can resume once the texture is
          // ready.
          if (!mediaView.isAvailable()) return;

          player.setMuted(muted);
          player.setSurface(surface);
          player.resumeUrl(adKey);

          resumePending = false;
          scheduleProgress();

          return;
        }
      }

      if (player.isPlayingUrl(adKey)) {
        player.release(adKey);
      }
      VideoAsset video = (VideoAsset) adData.getAsset(AssetType.VIDEO);
      String cachePath = StorageUtils.getInstance(context).getCachePath() + video.getFileName();

      // Volume is 0 when muted and 1 otherwise. Playback begins at playPosition, which is 0 unless
      // a stop or a position update saved a later point.
      player.play(adKey,
          actionUrl,
          adData,
          trackingKey,
          layoutMode,
          surface,
          muted ? 0.0f : 1.0f,
          cachePath,
          isAutoRepeat(),
          playPosition,
          preparedListener,
          completionListener,
          errorListener,
          new VideoPlayer.CompletionCallback() {
            @Override
            public void onFinished() {
              if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      playPosition = 0;

                      // A captured frame is dropped and the static cover reloaded, so the next
                      // start shows the original image.
                      if (playerImage != null && recycleCover()) {
                        loadImage(AssetType.COVER, playerImage);
                      }

                      // Without repeat, completed records whether sound was on. prepared lets
                      // pauseVideo restore the cover. The card is deactivated through tryResume
                      // under a rebuilt key.
                      if (!isAutoRepeat()) {
                        completed = !player.isMuted();

                        prepared = true;
                        adKey = buildKey(adType, adData);
                        tryResume();
                      }

                      if (statusCallback != null) {
                        statusCallback.onVideoEnd();
                        if (isAutoRepeat()) {
                          statusCallback.onVideoStart();
                        }
                      }

                      if (cardCallback != null) cardCallback.onVideoEnd();
                      // Reports at the full duration, then clears both flags so the next run can
                      // report again.
                      reportProgress(player.getDuration());
                      reporting = false;
                      progressReported = false;
                    } catch (Exception e) {
                      Logger.exception(e);
                    }
                  }
                });
              }
            }
          });
    }
  };

  private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              scheduleProgress();
            } catch (Exception e) {
              Logger.exception(e);
            }
          }
        });
      }
    }
  };

  private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(final MediaPlayer mp) {
      if (handler != null) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              handleCompletion(mp);
            } catch (Exception e) {
              Logger.exception(e);
            }
          }
        });
      }
    }
  };

  /**
   * Always answers true, so the platform treats each error as handled and does not go on to the
   * completion listener.
   */
  private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
      return handleError(mp, what, extra);
    }
  };

  /**
   * Polls every 33 ms until this URL has played past 100 ms, then shows the video and stops
   * polling. It also stops when the card is inactive. The duration is read here on the first poll
   * while playing.
   */
  private Runnable progressLoop = new Runnable() {
    @Override
    public void run() {
      if (player == null || handler == null) return;
      if (!active2) return;
      if (player.isPlayingUrl(adKey)) {
        if (duration == -1) {
          duration = player.getDuration();
        }
        if (player.getPosition() > 100) {
          showVideo();
          return;
        }
      }

      handler.postDelayed(progressLoop, 33);
    }
  };

  /**
   * Every 15 ms, stores the position and forwards it to each dismiss handler and the playback
   * listener. It keeps rescheduling until pauseVideo removes it.
   */
  protected Runnable positionUpdater = new Runnable() {
    @Override
    public void run() {
      playPosition = player.getPosition();

      // Latches true on the first tick that sees this video playing with sound.
      if (player.isPlayingUrl(adKey) && !progressReported && !player.isMuted()) {
        progressReported = true;
      }

      for (PlaybackListener listener : dismissHandlers) {
        listener.onProgress(playPosition);
      }
      if (playbackListener != null) playbackListener.onProgress(playPosition);

      if (handler != null) handler.postDelayed(positionUpdater, 15);
    }
  };

  protected View.OnClickListener muteToggleListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Taps are ignored while another URL plays on an existing player.
      if (player == null ||
          player.isPlayingUrl(adKey)) {
        onVideoTap();
        // The new state is announced here, so onReset sees muted already true and does not send
        // onMute a second time.
        muted = !muted;
        if (muted) {
          if (listener != null) listener.onMute();
          onReset();
        } else {
          if (listener != null) listener.onUnmute();
          onDetach();
        }
      }
    }
  };

  /**
   * Fires timeoutMs after pauseVideo unless showVideo, completion or release removes it. It
   * reports the last position, frees the player if it still holds this ad, and rewinds so the next
   * play starts from 0.
   */
  private Runnable timeoutRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        reportProgress(playPosition);
        reporting = false;

        if (player != null && player.isCurrent(adKey)) {
          player.release(adKey);
        }

        adKey = buildKey(adType, adData);
        playPosition = 0;
        progressReported = false;

        if (playerImage != null && recycleCover()) {
          loadImage(AssetType.COVER, playerImage);
        }
      } catch (Exception e) {
        Logger.exception(e);
      }
    }
  };

  public BaseVideoCard(Context context, AdFormat format, Campaign data, ViewFactory.AdEventListener listener) {
    super(context, format, data, listener);
    dismissHandlers = new ArrayList<>();

    configKey = SdkManager.getInstance(this.context).getConfigKey();

    if (SdkManager.getInstance(this.context).getSettings() != null) {
      timeoutMs = SdkManager.getInstance(this.context).getSettings().getVideoTimeoutMs();
    }
  }

  /**
   * The video at the card width: its surface under the cover (a tap on the cover plays it), the
   * countdown, shown while the video plays, and the sound button.
   */
  @Override
  protected View createBody() {
    VideoAsset video = (VideoAsset) adData.getAsset(AssetType.VIDEO);
    // Keeps the video's aspect at the card width; a 1280x720 video on a 640 px card gives a ratio
    // of 0.5 and a height of 360 px.
    int height = (int) (video.getHeight() * ((float) cardWidth / video.getWidth()));
    RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(cardWidth, height);
    container = new RelativeLayout(context);
    container.setLayoutParams(fill);

    mediaView = new MediaListener(context, video.getWidth(), video.getHeight());
    mediaView.setLayoutParams(new RelativeLayout.LayoutParams(fill));
    mediaView.setOnClickListener(clickListener2);
    mediaView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Playback is posted only for an active autoplay card; other cards wait for tryPause or a
        // tap.
        surface = new Surface(texture);
        if (active2 && autoPlay && handler != null) handler.post(startPlayback);
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {}

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the texture view release the texture; the cleared surface makes
        // startPlayback return early until a new one arrives.
        surface = null;
        return true;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
    });

    playerImage = new ImageView(context);
    playerImage.setLayoutParams(new RelativeLayout.LayoutParams(fill));
    playerImage.setScaleType(ImageView.ScaleType.FIT_XY);
    if (adData.hasAsset(AssetType.COVER)) loadImage(AssetType.COVER, playerImage);
    playerImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        playVideo();
      }
    });

    int size = dimens.resolve(ConfigKey.NATIVE_VIDEO_SPEAKER_SIZE);
    RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(dimens.resolve(ConfigKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH), size);
    countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    countdownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    overlayView = new CountdownView(context, video.getDurationSeconds(), dimens.resolve(ConfigKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
    overlayView.setLayoutParams(countdownParams);
    overlayView.setVisibility(View.GONE);
    // Registering the countdown makes it receive progress, stop, pause and resume calls along with
    // the other dismiss handlers.
    dismissHandlers.add(overlayView);

    RelativeLayout.LayoutParams soundParams = new RelativeLayout.LayoutParams(size, size);
    soundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    soundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    videoPlayer = new AudioToggleView(context);
    videoPlayer.setLayoutParams(soundParams);
    videoPlayer.setOnClickListener(muteToggleListener);

    ImageLoader.addViews(container, new View[] {mediaView, playerImage, overlayView, videoPlayer});
    return container;
  }

  @Override
  public boolean tryPause() {
    // When the base class accepts, the card becomes active and clears prepared; only autoplay
    // cards start playing at once.
    if (super.tryPause()) {
      active2 = true;
      prepared = false;

      if (!autoPlay) return true;
      playVideo();
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean tryResume() {
    // When accepted, the card is muted and queued starts and polling are cancelled. stopVideo runs
    // if the card was active, and then the card is marked inactive.
    if (super.tryResume()) {
      onReset();

      if (handler != null) {
        handler.removeCallbacks(startPlayback);
        handler.removeCallbacks(progressLoop);
      }

      if (active2) {
        stopVideo();
      }
      active2 = false;

      return true;
    } else {
      return false;
    }
  }

  @Override
  public void release() {
    // The pending timeout is cancelled before the final report so it cannot report or release
    // later. The player and any captured cover are freed before the base class.
    if (mediaView != null) {
      mediaView.release();
    }

    if (handler != null) {
      handler.removeCallbacks(timeoutRunnable);
    }

    reportProgress(playPosition);

    errorListener = null;

    if (player != null) {
      player.release(adKey);
    }

    recycleCover();

    super.release();
  }

  private void scheduleProgress() {
    if (handler != null && active2) handler.postDelayed(progressLoop, 33);
  }

  private void handleCompletion(MediaPlayer player) {
    pauseVideo();
  }

  @Override
  public void applyOptions(Map<String, Object> options) {
    super.applyOptions(options);

    // Only VIDEO_AUTO_REPEAT is read. A null or non-Boolean value throws on the cast or unboxing
    // and is logged, leaving autoRepeat unchanged.
    if (options != null) {
      for (String key : options.keySet()) {
        try {
          if (key.equals("VIDEO_AUTO_REPEAT")) {
            autoRepeat = (Boolean) options.get(key);
          }
        } catch (Throwable e) {
          Logger.exception(e);
        }
      }
    }
  }

  protected boolean isAutoRepeat() {
    return autoRepeat;
  }

  protected void showVideo() {
    // The timeout is cancelled before position updates begin; the cover is hidden and its captured
    // bitmap recycled once the video shows.
    playing = true;

    if (handler != null) {
      handler.removeCallbacks(timeoutRunnable);
      handler.post(positionUpdater);
    }

    if (overlayView != null) overlayView.setVisibility(View.VISIBLE);

    if (statusCallback != null) statusCallback.onVideoStart();
    if (cardCallback != null) cardCallback.onVideoStart();

    hideCover();
    hideSoundButton();
    recycleCover();
  }

  protected void pauseVideo() {
    playing = false;
    if (dismissHandlers != null) {
      for (PlaybackListener listener : dismissHandlers) {
        listener.onStop();
      }
    }

    if (handler != null) {
      handler.removeCallbacks(progressLoop);
      handler.removeCallbacks(positionUpdater);
      handler.postDelayed(timeoutRunnable, timeoutMs);
    }

    if (overlayView != null) {
      overlayView.setVisibility(View.GONE);
    }

    // A plain stop leaves the cover to stopVideo; here the cover and sound button return only
    // after a non-repeating run.
    if (prepared && !isAutoRepeat()) {
      showCover();
      showSoundButton();
    }
  }

  protected boolean handleError(MediaPlayer player, int what, int extra) {
    Logger.logWithTag("CARD_VIDEO_PLAYER", "onError, what: %d, extra: %d", what, extra);

    // The pause is posted only once the video has been shown; an earlier error is only logged.
    if (playing && handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          try {
            pauseVideo();
          } catch (Exception e) {
            Logger.exception(e);
          }
        }
      });
    }

    return true;
  }

  @Override
  public void onWindowFocus(boolean hasFocus) {
    // Losing focus turns repeat off, so a run that ends while unfocused deactivates the card
    // instead of looping.
    autoRepeat = hasFocus;
  }

  protected void playVideo() {
    Logger.logWithTag("CARD_VIDEO_PLAYER", "play video");
    startPlayback.run();
  }

  protected void stopVideo() {
    Logger.logWithTag("CARD_VIDEO_PLAYER", "stop video");

    if (player != null && player.isCurrent(adKey)) {
      player.pauseUrl(adKey);

      // capture as cover
      if (playerImage != null && !prepared && mediaView != null) {
        if (mediaView.isAvailable()) {
          Bitmap secondaryViewBmp;
          try {
            // The snapshot is half the view size; a 640x360 view gives a 320x180 bitmap.
            int w2 = mediaView.getWidth() / 2;
            int h2 = mediaView.getHeight() / 2;
            secondaryViewBmp = mediaView.getBitmap(w2, h2);
          } catch (Throwable t) {
            Logger.exception(t);
            secondaryViewBmp = null;
          }

          if (secondaryViewBmp != null && !secondaryViewBmp.isRecycled()) {
            Bitmap old2 = null;
            // The old capture is fetched first and recycled only after the new one is set, so the
            // view never draws a recycled bitmap.
            if (hasCover) old2 = ImageLoader.getBackgroundBitmap(playerImage);

            playerImage.setBackgroundDrawable(new BitmapDrawable(secondaryViewBmp));
            hasCover = true;
            showCover();

            ImageLoader.recycle(old2);
          }
        } else {
          // With no texture to read, any old capture is dropped and the static cover reloaded.
          recycleCover();
          if (playerImage != null)
            loadImage(AssetType.COVER, playerImage);
        }
      }

      playPosition = player.getPosition();
      // Lets the next startPlayback resume from here instead of restarting.
      resumePending = true;
      pauseVideo();
    }
  }

  protected void showCover() {
    ImageLoader.setVisibility(View.VISIBLE, playerImage);
  }

  protected void hideCover() {
    ImageLoader.setVisibility(View.GONE, playerImage);
  }

  protected void showSoundButton() {
    // Cards narrower than half the screen show only the icon; a 300 px card on a 1080 px screen
    // gives 0.28. Wider cards also show the button.
    float dimensionRatio = (float) cardWidth / dimens.getScreenWidth();
    if (dimensionRatio < 0.5f) {
      ImageLoader.setVisibility(View.VISIBLE, soundIcon);
    } else {
      ImageLoader.setVisibility(View.VISIBLE, soundIcon, soundButton);
    }
  }

  protected void hideSoundButton() {
    ImageLoader.setVisibility(View.GONE, soundIcon, soundButton);
  }

  @Override
  public void onReset() {
    // onMute is sent only on a real change from unmuted.
    if (!muted && listener != null) {
      listener.onMute();
    }
    muted = true;
    if (videoPlayer != null) {
      videoPlayer.setOff();
    }

    // The player is changed only while it plays this ad, so another ad's volume is left alone.
    if (player != null &&
        player.isPlayingUrl(adKey)) {
      player.setMuted(muted);
    }
  }

  @Override
  public void onDetach() {
    muted = false;
    if (videoPlayer != null) {
      videoPlayer.setOn();
    }

    if (player != null &&
        player.isPlayingUrl(adKey)) {
      player.setMuted(muted);
    }
  }

  /**
   * Hook run on each accepted sound-toggle tap, before the mute state flips; empty here.
   */
  protected void onVideoTap() {

  }

  @Override
  public boolean markShown() {
    if (!super.markShown()) return false;
    if (dismissHandlers != null && dismissHandlers.size() > 0) {
      for (PlaybackListener listener : dismissHandlers) {
        listener.onPause();
      }
    }
    return true;
  }

  @Override
  public boolean markHidden() {
    if (!super.markHidden()) return false;
    if (dismissHandlers != null && dismissHandlers.size() > 0) {
      for (PlaybackListener listener : dismissHandlers) {
        listener.onResume();
      }
    }
    return true;
  }

  private void reportProgress(int position) {
    if (duration != -1 && context != null && !reporting) {
      reporting = true;

      // Rounded up; 7500 of 30000 ms gives 25 and 7501 gives 26.
      int progress = (int) Math.ceil(100.0f * position / duration);

      SdkManager.getInstance(context).trackVideoProgress(
          actionUrl,
          trackingKey,
          progressReported,
          adData,
          layoutMode,
          position,
          progress);
    }
  }

  protected boolean recycleCover() {
    // Acts only on a captured frame. The drawable is unhooked before its bitmap is recycled, and
    // true tells callers to reload the cover.
    if (playerImage != null && hasCover) {
      BitmapDrawable drawable = (BitmapDrawable) playerImage.getBackground();
      if (drawable != null) {
        drawable.setCallback(null);
        playerImage.setBackgroundDrawable(null);

        Bitmap cover = drawable.getBitmap();
        if (cover != null && !cover.isRecycled())
          cover.recycle();
        hasCover = false;
        return true;
      }
    }

    return false;
  }
}
