/*
 * Cycles through up to three image assets as a crossfading slideshow sized to the view's bounds.
 * attachTo builds one hidden image view for each asset present, in IMAGE1 to IMAGE3 order, reveals
 * the first, and registers the view itself as a playback listener. A successful tryPause starts a
 * 100 ms tick loop on the handler, and each tick calls onProgress on every registered listener.
 * onProgress sums wall-clock time between ticks to decide when to crossfade to the next slide, and
 * tryResume removes the loop. Display and transition durations default to 3000 and 500 ms unless
 * the campaign settings supply them.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.creative.MediaType2;
import com.elderix.sdk.model.settings.SettingType;
import com.elderix.sdk.ratio.BitmapCache;
import com.elderix.sdk.ratio.DimensionResolver;
import com.elderix.sdk.ui.view.AdImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageSlideshowView extends BaseAdView implements PlaybackListener {
   /**
    * Slots are checked in this order, so the slide order follows this array and any slot without
    * an asset is skipped.
    */
   private static final AssetType[] imageTypes;
   /**
    * Time in milliseconds that a slide stays fully shown; it is compared with the wall-clock time
    * summed in onProgress.
    */
   private long displayTime = 3000L;
   private long transitionTime = 500L;
   private List<View> imageViews = null;
   private int currentIndex = -1;
   /**
    * -1 means the next tick only records the time, so the gap before an attach or a tryPause is
    * never counted as display time.
    */
   private long lastTickTime = -1L;
   private long elapsedTime = 0L;
   protected DimensionResolver imageCache = null;
   protected BitmapCache imageRenderer = null;
   /**
    * Reposts itself every 100 ms while a handler exists; this view's own onProgress ignores the 0
    * passed here and does its own timing.
    */
   private Runnable tickRunnable = new Runnable() {
      public void run() {
         if(ImageSlideshowView.this.handler != null) {
            Iterator handlers = ImageSlideshowView.this.dismissHandlers.iterator();

            while(handlers.hasNext()) {
               PlaybackListener handler = (PlaybackListener)handlers.next();
               handler.onProgress(0);
            }

            ImageSlideshowView.this.handler.postDelayed(ImageSlideshowView.this.tickRunnable, 100L);
         }

      }
   };

   public ImageSlideshowView(Context context, AdFormat apiCli, Campaign adInfo, ViewFactory.AdEventListener eventListener) {
      super(context, apiCli, adInfo, eventListener);
      this.imageRenderer = BitmapCache.getInstance(this.context);
      this.imageCache = DimensionResolver.getInstance(this.context);
      this.dismissHandlers = new ArrayList();
      // Settings are cast to long, which drops any fraction, and negative values are clamped to
      // zero below, so neither duration is negative afterwards.
      if(this.adData.hasSetting(SettingType.TRANSITION_TIME)) {
         this.transitionTime = (long)this.adData.getSetting(SettingType.TRANSITION_TIME);
      }

      if(this.adData.hasSetting(SettingType.DISPLAY_TIME)) {
         this.displayTime = (long)this.adData.getSetting(SettingType.DISPLAY_TIME);
      }

      if(this.transitionTime < 0L) {
         this.transitionTime = 0L;
      }

      if(this.displayTime < 0L) {
         this.displayTime = 0L;
      }

   }

   public void attachTo(RelativeLayout containerView) {
      super.attachTo(containerView);
      this.addDismissHandler(MediaType2.IMAGE);
      this.imageViews = new ArrayList<>();
      int boundWidth = this.getBoundWidth();
      int boundHeight = this.getBoundHeight();
      // One LayoutParams instance is shared by every slide, so all slides stack centred at the
      // same bound size.
      LayoutParams param = new LayoutParams(boundWidth, boundHeight);
      param.addRule(RelativeLayout.CENTER_IN_PARENT);
      AssetType[] types = imageTypes;
      int count = types.length;

      for(int i = 0; i < count; ++i) {
         AssetType imgViewType = types[i];
         if(this.adData.hasAsset(imgViewType)) {
            AdImageView imgView = this.createImageView(boundWidth, boundHeight, param);
            imgView.setOnClickListener(this.clickListener);
            View shownView = imgView;
            // Every slide starts transparent and GONE; only the first is revealed below, so the
            // others stay hidden until a crossfade reaches them.
            ViewHelper.setAlpha(imgView, (float)0);
            shownView.setVisibility(View.GONE);
            this.loadImage(imgViewType, imgView);
            this.imageViews.add(imgView);
            containerView.addView(imgView);
         }
      }

      this.lastTickTime = -1L;
      // With no image assets, currentIndex stays -1 and onProgress never switches, because it
      // checks the list size first.
      if(this.imageViews.size() > 0) {
         this.currentIndex = 0;
         View firstView = this.imageViews.get(this.currentIndex);
         firstView.setVisibility(View.VISIBLE);
         ViewHelper.setAlpha(firstView, (float)1);
      }

      // Adding itself to the listener list is what lets tickRunnable reach this view's onProgress.
      this.dismissHandlers.add(this);
   }

   /**
    * Both fades run at the same time over transitionTime. The outgoing view is set GONE only when
    * its fade ends, and the incoming view is made VISIBLE when its fade starts, because it was
    * GONE.
    */
   private void crossfadeViews(int from, int to) {
      final View fromView = this.imageViews.get(from);
      final View toView = this.imageViews.get(to);
      ViewPropertyAnimator.animate(fromView).alpha(0.0F).setDuration(this.transitionTime).setListener(new AnimatorListener() {
         public void onAnimationStart(Animator animator) {
         }

         public void onAnimationRepeat(Animator animator) {
         }

         public void onAnimationEnd(Animator animation) {
            fromView.setVisibility(View.GONE);
         }

         public void onAnimationCancel(Animator animation) {
         }
      }).start();
      ViewPropertyAnimator.animate(toView).alpha(1.0F).setDuration(this.transitionTime).setListener(new AnimatorListener() {
         public void onAnimationStart(Animator animator) {
            toView.setVisibility(View.VISIBLE);
         }

         public void onAnimationRepeat(Animator animator) {
         }

         public void onAnimationEnd(Animator animation) {
         }

         public void onAnimationCancel(Animator animation) {
         }
      }).start();
   }

   public void onProgress(int progress) {
      long currentTime = System.currentTimeMillis();
      if(this.lastTickTime == -1L) {
         this.lastTickTime = currentTime;
      } else {
         this.elapsedTime += currentTime - this.lastTickTime;
         this.lastTickTime = currentTime;
         // With the defaults, a tick at 3100 ms of summed time passes the 3000 check. The slide
         // advances, and with three slides index 2 wraps to 0. Elapsed time becomes -500, so the
         // next switch needs 3500 ms: 500 of fade plus 3000 of display.
         if(this.elapsedTime > this.displayTime && this.imageViews.size() > 0) {
            int lastIndex = this.currentIndex;
            this.currentIndex = (this.currentIndex + 1) % this.imageViews.size();
            this.crossfadeViews(lastIndex, this.currentIndex);
            // Start below zero so the transition time is not counted as display time.
            this.elapsedTime = -this.transitionTime;
         }

      }
   }

   public void onStop() {
   }

   public boolean tryPause() {
      // Timing is reset and onProgress(0) stamps the start time; any pending tick is removed
      // before a new one is posted, so two tick loops never run at once.
      if(super.tryPause()) {
         this.lastTickTime = -1L;
         this.elapsedTime = 0L;
         if(this.handler != null) {
            this.onProgress(0);
            this.handler.removeCallbacks(this.tickRunnable);
            this.handler.postDelayed(this.tickRunnable, 100L);
         }

         return true;
      } else {
         return false;
      }
   }

   public boolean tryResume() {
      if(!super.tryResume()) {
         return false;
      } else {
         if(this.handler != null) {
            // Stops the tick loop, then calls onStop on every listener; this view's own onStop
            // does nothing.
            this.handler.removeCallbacks(this.tickRunnable);
            Iterator listeners = this.dismissHandlers.iterator();

            while(listeners.hasNext()) {
               PlaybackListener handler = (PlaybackListener)listeners.next();
               handler.onStop();
            }
         }

         return true;
      }
   }

   public void onPause() {
   }

   public void onResume() {
   }

   /**
    * Content size equals the slide bounds, which subclasses choose through getBoundWidth and
    * getBoundHeight.
    */
   public int getContentWidth() {
      return this.getBoundWidth();
   }

   public int getContentHeight() {
      return this.getBoundHeight();
   }

   static {
      AssetType[] types = new AssetType[]{AssetType.IMAGE1, AssetType.IMAGE2, AssetType.IMAGE3};
      imageTypes = types;
   }

   public static class Factory implements ViewFactory {
      public BaseAdView create(Context context, AdFormat apiClient, Campaign adInfo, ViewFactory.AdEventListener eventListener) {
         return new ImageSlideshowView(context, apiClient, adInfo, eventListener);
      }
   }
}
