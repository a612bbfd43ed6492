package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.creative.MediaType2;
import com.elderix.sdk.ratio.BitmapCache;
import com.elderix.sdk.ratio.DimensionResolver;
import com.elderix.sdk.ui.view.AdImageView;

import java.util.ArrayList;

/**
 * Shows the campaign's IMAGE1 asset as one image filling the bounds. It also builds an optional
 * back button and sends a 100 ms progress tick to the dismiss listeners.
 */
public class ImageTemplateView extends BaseAdView {
   public static class Factory implements ViewFactory {
      @Override
      public BaseAdView create(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
         return new ImageTemplateView(context, adType, adData, listener);
      }
   }

   protected AdImageView mainView = null;
   protected ImageButton closeButton = null;

   protected DimensionResolver bitmapCache = null;
   protected BitmapCache drawableCache2 = null;

   /**
    * Reports progress 0 to every dismiss listener, then reschedules itself every 100 ms for as
    * long as handler is set.
    */
   protected Runnable tickRunnable = new Runnable() {
      @Override
      public void run() {
         for(PlaybackListener handler : ImageTemplateView.this.dismissHandlers) {
            handler.onProgress(0);
         }
         if(ImageTemplateView.this.handler != null) {
            ImageTemplateView.this.handler.postDelayed(ImageTemplateView.this.tickRunnable, 100L);
         }
      }
   };

   public ImageTemplateView(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
      super(context, adType, adData, listener);
      this.drawableCache2 = BitmapCache.getInstance(this.context);
      this.bitmapCache = DimensionResolver.getInstance(this.context);
      this.dismissHandlers = new ArrayList<PlaybackListener>();
   }

   @Override
   public void attachTo(RelativeLayout container) {
      super.attachTo(container);

      this.addDismissHandler(MediaType2.IMAGE);

      int width = this.getBoundWidth();
      int height = this.getBoundHeight();

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
      // The image is centred in the container.
      layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

      this.mainView = this.createImageView(width, height, layoutParams);
      this.mainView.setOnClickListener(this.clickListener);
      loadImage(AssetType.IMAGE1, this.mainView);

      container.addView(this.mainView);
   }

   @Override
   public boolean tryPause() {
      if(!super.tryPause()) {
         return false;
      }

      if(this.handler == null) {
         return true;
      }

      // Removing before posting keeps only one tick chain alive if this runs twice. With no
      // dismiss listeners, no tick is started.
      if(this.dismissHandlers.size() > 0) {
         this.handler.removeCallbacks(this.tickRunnable);
         this.handler.post(this.tickRunnable);
      }
      return true;
   }

   @Override
   public boolean tryResume() {
      if(!super.tryResume()) {
         return false;
      }

      if(this.handler == null) {
         return true;
      }

      // Stops the tick loop and tells each dismiss listener that it stopped.
      this.handler.removeCallbacks(this.tickRunnable);
      for(PlaybackListener handler : this.dismissHandlers) {
         handler.onStop();
      }

      return true;
   }

   /**
    * Returns null for the VIEW format, so callers must check for null. Otherwise it returns a
    * top-right button that calls goBack.
    */
   protected ImageButton createButton(int width, int height, String normal, String activated) {
      ImageButton button = null;
      if(this.adType == AdFormat.VIEW) return button;

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

      button = new ImageButton(this.context);
      button.setScaleType(ImageView.ScaleType.FIT_XY);
      button.setLayoutParams(layoutParams);
      button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ImageTemplateView.this.goBack();
         }
      });

      button.setBackgroundDrawable(this.drawableCache.loadDrawable(normal));

      // The touch listener receives the activated drawable first and the normal one second.
      button.setOnTouchListener(com.elderix.sdk.log.ImageLoader.createTouchListener(this.drawableCache.loadDrawable(activated), this.drawableCache.loadDrawable(normal)));

      return button;
   }

   @Override
   public int getContentWidth() {
      return this.getBoundWidth();
   }

   @Override
   public int getContentHeight() {
      return this.getBoundHeight();
   }
}
