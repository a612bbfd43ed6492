/*
 * Plays the campaign's cached VIDEO asset in a framed box at the container's left while up to
 * three endcard images span the banner and crossfade as playback advances. A successful tryPause
 * marks the view active and, once the TextureView surface exists, schedules startVideoRunnable.
 * After the player is prepared, preparePollRunnable waits for the position to move; onVideoStarted
 * then starts both trackers and a 500 ms loop that feeds the position to every listener, including
 * the endcard switcher. Completion, stopVideo and errors during playback end in onVideoStopped.
 * attachTo must run before tryPause, because only attachTo creates the surface listener and the
 * trackers.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.Surface;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.engine.VideoPlayer;
import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.log.ImageLoader;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.settings.SettingType;
import com.elderix.sdk.ratio.DimensionResolver;
import com.elderix.sdk.ui.CompanionView;
import com.elderix.sdk.ui.OverlayView;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.MediaListener;

import java.util.ArrayList;
import java.util.Iterator;

public class VideoEndcardView extends BaseAdView {
   protected MediaListener videoView = null;
   protected Surface surface = null;
   /**
    * Set while the TextureView's surface exists; together with active, it decides whether a start
    * can be scheduled.
    */
   protected boolean surfaceReady = false;
   /**
    * True from onVideoStarted until onVideoStopped; onVideoError calls the stop path only while
    * this is set.
    */
   protected boolean playing = false;
   /**
    * Set by a successful tryPause and cleared by tryResume; the surface callback and the prepare
    * poll check it, so nothing starts or keeps polling while inactive.
    */
   protected boolean active = false;
   /**
    * Presentation times per endcard, in the same units as the player position. Index i here and in
    * endcardViews refer to the same asset, because both lists are built in ENDCARD1 to ENDCARD3
    * order with the same hasAsset checks.
    */
   private ArrayList<Integer> endcardTimes = null;
   private ArrayList<AdImageView> endcardViews = null;
   /**
    * Index of the endcard on screen, or -1 while no endcard time has been reached.
    */
   private int currentEndcard = -1;
   /**
    * Kept so that tryResume can cancel a crossfade that is still running.
    */
   private ViewPropertyAnimator fadeInAnimator = null;
   private ViewPropertyAnimator fadeOutAnimator = null;
   protected CompanionView progressTracker = null;
   protected OverlayView impressionTracker = null;
   private int resumePosition = 0;
   protected Runnable startVideoRunnable = new Runnable() {
      public void run() {
         // Needs both the player and a surface. Any earlier playback of the same key is released
         // first, so play starts again on the current surface.
         if(VideoEndcardView.this.adStorage != null && VideoEndcardView.this.surface != null) {
            if(VideoEndcardView.this.adStorage.isPlayingUrl(VideoEndcardView.this.adKey)) {
               VideoEndcardView.this.adStorage.release(VideoEndcardView.this.adKey);
            }

            VideoAsset videoInfo = (VideoAsset)VideoEndcardView.this.adData.getAsset(AssetType.VIDEO);
            // The file path is the storage base path with the video asset's file name appended,
            // and playback starts at resumePosition.
            VideoEndcardView.this.adStorage.play(VideoEndcardView.this.adKey, VideoEndcardView.this.actionUrl, VideoEndcardView.this.adData, VideoEndcardView.this.trackingKey, VideoEndcardView.this.layoutMode, VideoEndcardView.this.surface, 0.0F, String.valueOf(StorageUtils.getInstance(VideoEndcardView.this.context).getBasePath()) + videoInfo.getFileName(), true, VideoEndcardView.this.resumePosition, VideoEndcardView.this.preparedListener, VideoEndcardView.this.completionListener, VideoEndcardView.this.errorListener, new VideoPlayer.CompletionCallback() {
               // When the video finishes, the impression tracker is reset and started again and
               // the progress tracker is marked complete.
               public void onFinished() {
                  if(VideoEndcardView.this.impressionTracker != null) {
                     VideoEndcardView.this.impressionTracker.reset();
                     VideoEndcardView.this.impressionTracker.start();
                  }

                  if(VideoEndcardView.this.progressTracker != null) {
                     VideoEndcardView.this.progressTracker.complete();
                  }

               }
            });
         }
      }
   };
   /**
    * The three MediaPlayer listeners are fields, so every play call receives the same instances;
    * each one forwards to a method of this view.
    */
   private OnPreparedListener preparedListener = new OnPreparedListener() {
      public void onPrepared(MediaPlayer mediaPlayer) {
         VideoEndcardView.this.onVideoPrepared();
      }
   };
   private OnCompletionListener completionListener = new OnCompletionListener() {
      public void onCompletion(MediaPlayer mediaPlayer) {
         VideoEndcardView.this.onVideoCompleted(mediaPlayer);
      }
   };
   private OnErrorListener errorListener = new OnErrorListener() {
      public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
         return VideoEndcardView.this.onVideoError(mediaPlayer, what, extra);
      }
   };
   // Polls until playback has actually advanced before treating the video as started.
   private Runnable preparePollRunnable = new Runnable() {
      public void run() {
         if(VideoEndcardView.this.adStorage != null && VideoEndcardView.this.handler != null) {
            if(VideoEndcardView.this.active) {
               // The position must pass 100 before onVideoStarted runs; otherwise the check
               // repeats every 33 ms. Clearing active or losing the handler ends the loop, because
               // nothing is reposted.
               if(VideoEndcardView.this.adStorage.isPlayingUrl(VideoEndcardView.this.adKey) && VideoEndcardView.this.adStorage.getPosition() > 100) {
                  VideoEndcardView.this.onVideoStarted();
               } else {
                  VideoEndcardView.this.handler.postDelayed(VideoEndcardView.this.preparePollRunnable, 33L);
               }

            }
         }
      }
   };
   protected Runnable progressRunnable = new Runnable() {
      public void run() {
         // Every 500 ms the player position goes to each listener; this is how the trackers and
         // the endcard switch see progress, and onVideoStopped removes the loop.
         int position = VideoEndcardView.this.adStorage.getPosition();
         Iterator listeners = VideoEndcardView.this.dismissHandlers.iterator();

         while(listeners.hasNext()) {
            PlaybackListener handler = (PlaybackListener)listeners.next();
            handler.onProgress(position);
         }

         if(VideoEndcardView.this.handler != null) {
            VideoEndcardView.this.handler.postDelayed(VideoEndcardView.this.progressRunnable, 500L);
         }

      }
   };

   public VideoEndcardView(Context context, AdFormat apiCli, Campaign adInfo, ViewFactory.AdEventListener eventListener) {
      super(context, apiCli, adInfo, eventListener);
      this.initEndcards();
   }

   private int videoDuration() {
      // Requires a VIDEO asset, because both the cast and getDuration depend on it.
      VideoAsset videoInfo = (VideoAsset)this.adData.getAsset(AssetType.VIDEO);
      return videoInfo.getDuration();
   }

   private void initEndcards() {
      this.endcardTimes = new ArrayList<>();
      // The listener list is created here in the constructor, and attachTo appends to it.
      this.dismissHandlers = new ArrayList();
      if(this.adData.hasAsset(AssetType.ENDCARD1)) {
         // Each time is floored to a whole number, and only endcards whose asset exists get a
         // time, so the list holds zero to three entries.
         double pt = this.adData.getSetting(SettingType.PRESENTATION_TIME1);
         this.endcardTimes.add(Integer.valueOf((int)Math.floor(pt)));
      }

      if(this.adData.hasAsset(AssetType.ENDCARD2)) {
         double pt = this.adData.getSetting(SettingType.PRESENTATION_TIME2);
         this.endcardTimes.add(Integer.valueOf((int)Math.floor(pt)));
      }

      if(this.adData.hasAsset(AssetType.ENDCARD3)) {
         double pt = this.adData.getSetting(SettingType.PRESENTATION_TIME3);
         this.endcardTimes.add(Integer.valueOf((int)Math.floor(pt)));
      }

      // Missing times are filled in only when the first endcard is due at 0, and that endcard is
      // then shown from the start. Otherwise no endcard shows until progress reaches one.
      if(!this.endcardTimes.isEmpty() && this.endcardTimes.get(0).intValue() == 0) {
         this.currentEndcard = 0;
         int duration = this.videoDuration();

         // Endcards after the first without their own time are spread evenly over the video.
         for(int i = 0; i < this.endcardTimes.size(); ++i) {
            if(i > 0 && this.endcardTimes.get(i).intValue() == 0) {
               // With three endcards all set to 0 and a duration of 30000, index 1 gets floor(1/3
               // × 30000) = 10000 and index 2 gets 20000; a time that is not zero is kept.
               this.endcardTimes.set(i, Integer.valueOf((int)Math.floor((double)((float)i / (float)this.endcardTimes.size() * (float)duration))));
            }
         }
      } else {
         this.currentEndcard = -1;
      }

   }

   protected int getBoundWidth() {
      return this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_WIDTH);
   }

   protected int getBoundHeight() {
      return this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_HEIGHT);
   }

   private ArrayList<AdImageView> createEndcardViews() {
      // Builds one view per endcard asset present, full width at banner height and centred, with
      // background colour 0, which is fully transparent.
      AssetType[] assetTypes = new AssetType[]{AssetType.ENDCARD1, AssetType.ENDCARD2, AssetType.ENDCARD3};
      ArrayList<AdImageView> endcardViews = new ArrayList<>();
      AssetType[] types = assetTypes;
      int count = assetTypes.length;

      for(int index = 0; index < count; ++index) {
         AssetType assetType = types[index];
         if(this.adData.hasAsset(assetType)) {
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, this.getBoundHeight());
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            AdImageView endcardView = this.createImageView(this.getBoundWidth(), this.getBoundHeight(), param);
            endcardView.setBackgroundColor(0);
            this.loadImage(assetType, endcardView);
            endcardViews.add(endcardView);
         }
      }

      return endcardViews;
   }

   /**
    * Shows only the view at currentEndcard; with -1, every endcard is hidden.
    */
   private void showCurrentEndcard() {
      if(this.endcardViews != null) {
         for(int i = 0; i < this.endcardViews.size(); ++i) {
            if(i == this.currentEndcard) {
               this.endcardViews.get(i).setVisibility(View.VISIBLE);
            } else {
               this.endcardViews.get(i).setVisibility(View.GONE);
            }
         }

      }
   }

   public void attachTo(RelativeLayout containerView) {
      super.attachTo(containerView);
      // The white view is 2 larger in each direction and sits 1 further left, and both are centred
      // vertically, so it appears as a frame 1 wide around the video box.
      LayoutParams leftBorderParam = new LayoutParams(this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_WIDTH) + 2, this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_HEIGHT) + 2);
      leftBorderParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      leftBorderParam.addRule(RelativeLayout.CENTER_VERTICAL);
      leftBorderParam.leftMargin = this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_MARGIN) - 1;
      View leftBorderView = new View(this.context);
      leftBorderView.setBackgroundColor(-1);
      leftBorderView.setLayoutParams(leftBorderParam);
      LayoutParams tvParam = new LayoutParams(this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_WIDTH), this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_HEIGHT));
      tvParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      tvParam.addRule(RelativeLayout.CENTER_VERTICAL);
      tvParam.leftMargin = this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_MARGIN);
      this.videoView = new MediaListener(this.context, this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_WIDTH), this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_HEIGHT));
      this.videoView.setOnClickListener(this.clickListener);
      this.videoView.setSurfaceTextureListener(new SurfaceTextureListener() {
         public void onSurfaceTextureUpdated(SurfaceTexture surface) {
         }

         public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
         }

         // Releases the wrapped Surface and marks it not ready; returning true tells the
         // TextureView it may release the SurfaceTexture itself.
         public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if(VideoEndcardView.this.surface != null) {
               VideoEndcardView.this.surface.release();
               VideoEndcardView.this.surface = null;
            }

            VideoEndcardView.this.surfaceReady = false;
            return true;
         }

         // The start is scheduled by whichever comes second, this callback or tryPause: this
         // callback schedules it only if tryPause has already set active.
         public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            VideoEndcardView.this.surface = new Surface(surfaceTexture);
            VideoEndcardView.this.surfaceReady = true;
            if(VideoEndcardView.this.active) {
               VideoEndcardView.this.scheduleVideoStart();
            }

         }
      });
      this.videoView.setLayoutParams(tvParam);
      this.endcardViews = this.createEndcardViews();
      this.showCurrentEndcard();
      Iterator border = this.endcardViews.iterator();

      while(border.hasNext()) {
         AdImageView view = (AdImageView)border.next();
         containerView.addView(view);
         view.setOnClickListener(this.clickListener);
      }

      ImageLoader.addViews(containerView, new View[]{leftBorderView, this.videoView});
      // The trackers are created only here, so before attachTo the start and finish callbacks find
      // them null and skip them.
      this.progressTracker = CompanionView.create(this.adData, this.listener);
      this.progressTracker.setConfig(SdkManager.getInstance(this.context.getApplicationContext()).getConfig());
      this.impressionTracker = OverlayView.create(this.adData, this.listener);
      // Listener order is progress tracker, impression tracker, then the endcard switcher; every
      // progress, stop, pause and resume call reaches them in that order.
      this.dismissHandlers.add(this.progressTracker);
      this.dismissHandlers.add(this.impressionTracker);
      this.dismissHandlers.add(new PlaybackListener() {
         public void onStop() {
         }

         public void onPause() {
         }

         public void onResume() {
         }

         public void onProgress(int progress) {
            // Acts only while this ad's URL is playing, and compares the endcard times with the
            // position sent by progressRunnable.
            if(VideoEndcardView.this.adStorage != null && VideoEndcardView.this.adStorage.isPlayingUrl(VideoEndcardView.this.adKey)) {
               // Crossfade to the last endcard whose presentation time has been reached.
               int newEndcard = VideoEndcardView.this.currentEndcard;
               int cnt = VideoEndcardView.this.endcardTimes.size();

               // For times 0, 10000 and 20000 with progress 12000, indexes 0 and 1 pass and
               // newEndcard becomes 1; if none pass, it stays at currentEndcard, which may be -1.
               for(int i = 0; i < cnt; ++i) {
                  if(VideoEndcardView.this.endcardTimes.get(i).intValue() <= progress) {
                     newEndcard = i;
                  }
               }

               if(newEndcard != VideoEndcardView.this.currentEndcard) {
                  AdImageView nextView = VideoEndcardView.this.endcardViews.get(newEndcard);
                  // The incoming card becomes visible at alpha 0 and fades in over 1000 ms; the
                  // outgoing card fades out over the same time and is set GONE when the fade-in
                  // ends.
                  ViewHelper.setAlpha(nextView, (float)0);
                  nextView.setVisibility(View.VISIBLE);
                  // On the first switch from -1 there is no outgoing view.
                  final AdImageView currentView = VideoEndcardView.this.currentEndcard == -1 ? null : VideoEndcardView.this.endcardViews.get(VideoEndcardView.this.currentEndcard);
                  VideoEndcardView.this.fadeInAnimator = ViewPropertyAnimator.animate(nextView).alpha(1.0F).setDuration(1000L).setListener(new AnimatorListener() {
                     public void onAnimationStart(Animator animator) {
                     }

                     public void onAnimationRepeat(Animator animator) {
                     }

                     public void onAnimationEnd(Animator animation) {
                        if(currentView != null) {
                           currentView.setVisibility(View.GONE);
                        }
                     }

                     public void onAnimationCancel(Animator animation) {
                     }
                  });
                  VideoEndcardView.this.fadeOutAnimator = currentView == null ? null : ViewPropertyAnimator.animate(currentView).alpha(0.0F).setDuration(1000L);
                  // Updated at once rather than when the fade ends, so later ticks compare against
                  // the new card.
                  VideoEndcardView.this.currentEndcard = newEndcard;
               }
            }

         }
      });
   }

   public boolean tryPause() {
      if(!super.tryPause()) {
         return false;
      } else {
         this.active = true;
         // If the surface is missing, onSurfaceTextureAvailable starts playback later; if this key
         // is already playing, nothing is restarted.
         if(this.surfaceReady && !this.adStorage.isPlayingUrl(this.adKey)) {
            this.scheduleVideoStart();
         }

         return true;
      }
   }

   public boolean tryResume() {
      if(!super.tryResume()) {
         return false;
      } else {
         if(this.handler != null) {
            // Pending start and prepare polls are removed, running fades cancelled and the video
            // stopped, so nothing carries on after active is cleared.
            this.handler.removeCallbacks(this.startVideoRunnable);
            this.handler.removeCallbacks(this.preparePollRunnable);
         }

         if(this.fadeInAnimator != null) {
            this.fadeInAnimator.cancel();
            this.fadeInAnimator = null;
         }

         if(this.fadeOutAnimator != null) {
            this.fadeOutAnimator.cancel();
            this.fadeOutAnimator = null;
         }

         if(this.active && this.adStorage.isPlayingUrl(this.adKey)) {
            this.stopVideo();
         }

         this.active = false;
         return true;
      }
   }

   private void onVideoPrepared() {
      // Polling begins 33 ms after preparation, and only while the view is active.
      if(this.handler != null && this.active) {
         this.handler.postDelayed(this.preparePollRunnable, 33L);
      }

   }

   private void onVideoCompleted(MediaPlayer mediaPlayer) {
      this.onVideoStopped();
   }

   protected void onVideoStarted() {
      this.playing = true;
      if(this.handler != null) {
         this.handler.post(this.progressRunnable);
      }

      if(this.impressionTracker != null) {
         this.impressionTracker.start();
      }

      if(this.progressTracker != null) {
         this.progressTracker.start();
      }

   }

   /**
    * Calls onStop on every listener, then removes both the prepare poll and the progress loop;
    * completion, stopVideo and errors during playback all reach it.
    */
   protected void onVideoStopped() {
      this.playing = false;
      if(this.dismissHandlers != null) {
         Iterator listeners = this.dismissHandlers.iterator();

         while(listeners.hasNext()) {
            PlaybackListener handler = (PlaybackListener)listeners.next();
            handler.onStop();
         }
      }

      if(this.handler != null) {
         this.handler.removeCallbacks(this.preparePollRunnable);
         this.handler.removeCallbacks(this.progressRunnable);
      }

   }

   /**
    * Returning true marks the error as handled, so MediaPlayer does not call the completion
    * listener afterwards; the stop runs only if playback had started.
    */
   protected boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
      if(this.playing) {
         this.onVideoStopped();
      }

      return true;
   }

   protected void scheduleVideoStart() {
      // Removing the pending start first means at most one start waits, and it runs 300 ms after
      // the latest request.
      if(this.handler != null) {
         this.handler.removeCallbacks(this.startVideoRunnable);
         this.handler.postDelayed(this.startVideoRunnable, 300L);
      }

   }

   protected void stopVideo() {
      // Releases the player only when this key is the one playing, then runs the stop
      // notifications.
      if(this.adStorage != null && this.adStorage.isPlayingUrl(this.adKey)) {
         this.adStorage.release(this.adKey);
         this.onVideoStopped();
      }

   }

   public boolean markShown() {
      if(!super.markShown()) {
         return false;
      } else {
         // After the base call succeeds, every listener gets onPause.
         if(this.dismissHandlers != null && this.dismissHandlers.size() > 0) {
            Iterator listeners = this.dismissHandlers.iterator();

            while(listeners.hasNext()) {
               PlaybackListener handler = (PlaybackListener)listeners.next();
               handler.onPause();
            }
         }

         return true;
      }
   }

   public boolean markHidden() {
      if(!super.markHidden()) {
         return false;
      } else {
         // After the base call succeeds, every listener gets onResume.
         if(this.dismissHandlers != null && this.dismissHandlers.size() > 0) {
            Iterator listeners = this.dismissHandlers.iterator();

            while(listeners.hasNext()) {
               PlaybackListener handler = (PlaybackListener)listeners.next();
               handler.onResume();
            }
         }

         return true;
      }
   }

   /**
    * Content size is the video box, not the banner bounds used for the endcards.
    */
   public int getContentWidth() {
      return this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_WIDTH);
   }

   public int getContentHeight() {
      return this.dimens.getSize(DimensionResolver.ConfigKey.BANNER_VIDEO_HEIGHT);
   }

   public void release() {
      // The video view is released before the base release runs.
      if(this.videoView != null) {
         this.videoView.release();
      }

      super.release();
   }

   public static class Factory implements ViewFactory {
      public BaseAdView create(Context context, AdFormat apiClient, Campaign adInfo, ViewFactory.AdEventListener eventListener) {
         return new VideoEndcardView(context, apiClient, adInfo, eventListener);
      }
   }
}
