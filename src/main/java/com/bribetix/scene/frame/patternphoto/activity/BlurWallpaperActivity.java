/*
 * Shows the lock wallpaper in two image views, a plain background and a blurred overlay. Blurred
 * bitmaps are cached in BitmapScaler under KEY_WALLPAPER_BG_BLUR and KEY_WALLPAPER_BLUR. onCreate
 * picks the stored background file if it exists, or else a bundled asset. setContentView binds
 * both views, so loadBackground and setBlurProgress need a layout to have been set first.
 * setBlurProgress redraws using a live blur level, and saveBlurProgress stores that level and
 * broadcasts the change.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapBlurUtils;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

import java.io.File;

public class BlurWallpaperActivity extends BaseLockActivity  {
	
	private String wallpaperPath;
	private RecyclingImageView backgroundView;
	private RecyclingImageView blurView;
	protected int blurProgress;
	private SettingsStore prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new SettingsStore(LockerApplication.getInstance());
		
		if (new File(LockerUtils.getBackgroundPath(LockerApplication.getInstance())).exists()) {
			wallpaperPath = LockerUtils.getBackgroundPath(LockerApplication.getInstance());
		} else {
			wallpaperPath = "file:///android_asset/wallpaper/default_wallpaper2.png";
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {	
		super.setContentView(layoutResID);
		initViews();
	}
	
	private void initViews() {
		backgroundView = (RecyclingImageView) findViewById(R.id.background_bg);
        blurView = (RecyclingImageView) findViewById(R.id.background_blur);
	}
	
	@Override
	public void onAttachedToWindow() {	
		super.onAttachedToWindow();
	}
	
	protected void loadBackground(boolean blur) {		
		// The download flag is cleared before the refresh, so each shuffle download triggers a
		// single wallpaper refresh. The overlay is used only when blur is requested and
		// VISUAL_BLUR is on, which is the default.
		if (prefs.getBoolean("SHUFFLE_WALLPAPER_DOWNLOADED", false)) {
			prefs.putBoolean("SHUFFLE_WALLPAPER_DOWNLOADED", false);
			LockerUtils.refreshWallpaper(LockerApplication.getInstance());
		}
		
		if (blur && prefs.getBoolean("VISUAL_BLUR", true)) {
			showBlurredBackground();
		} else {
			showBackground();
		}
	}
	
	private void showBackground() {
		if (!TextUtils.isEmpty(wallpaperPath)) { 
			BitmapScaler.getInstance(this).displayWithCallback(wallpaperPath, backgroundView, 
    				ScreenConfig.getInstance().screenWidth, ScreenConfig.getInstance().screenHeight, true,
  					new BitmapScaler.BitmapLoadListener() {
				
				@Override
				public void onBitmapLoaded(final Bitmap bitmap) {
					// Slider progress is divided by 10 to get the blur radius: 35 gives radius 3.
					// Anything below 10 gives 0, and then the callback changes nothing.
					int blurProgress = BlurWallpaperActivity.this.blurProgress / 10;
					if (blurProgress >= 1) { 
						Bitmap blur = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap(
								"KEY_WALLPAPER_BG_BLUR");
						// With no usable cached blur, the loaded bitmap is blurred at the current
						// radius, then cached and shown.
						if (blur == null || (blur != null && blur.isRecycled())) {
							blur = BitmapBlurUtils.blurWithRadius(bitmap, blurProgress);
							if (blur != null && !blur.isRecycled()) {
								BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap(
										"KEY_WALLPAPER_BG_BLUR", blur);
								backgroundView.setImageBitmap(blur);
							}
						} else {
							// A cached blur exists here. If the freshly loaded bitmap is unusable,
							// the cached one is shown. Otherwise the cached one is recycled and
							// rebuilt at the current radius, so a slider move from 30 to 50
							// redraws at radius 5.
							if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
								backgroundView.setImageBitmap(blur);
							} else {
								blur.recycle();
								blur = BitmapBlurUtils.blurWithRadius(bitmap, blurProgress);
								if (blur != null && !blur.isRecycled()) {
									BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap(
											"KEY_WALLPAPER_BG_BLUR", blur);
									backgroundView.setImageBitmap(blur);
						        }
							} 
				        }
					} 
				}
			});
		}
	}
	
	private void showBlurredBackground() {
		Bitmap blurBitmap = BitmapScaler.getInstance(
				getApplicationContext()).getBitmap("KEY_WALLPAPER_BLUR");
		// A cached overlay that is not recycled is shown directly, with no reload.
		if (blurBitmap == null || (blurBitmap != null && blurBitmap.isRecycled())) {
			if (!TextUtils.isEmpty(wallpaperPath)) {
				BitmapScaler.getInstance(this).displayWithCallback(wallpaperPath, backgroundView, 
						ScreenConfig.getInstance().screenWidth, ScreenConfig.getInstance().screenHeight, true,
						new BitmapScaler.BitmapLoadListener() {
					
					@Override
					public void onBitmapLoaded(final Bitmap bitmap) {
						// Uses the saved progress from store, not the live blurProgress field, so
						// unsaved slider moves do not affect the overlay.
						int blurProgress = store.getInt("BACKGROUND_BLUR_PROGRESS", 0) / 10;
						Bitmap blurBitmap = null;
						if (blurProgress >= 1) {
		        			Bitmap blur = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap(
		        					"KEY_WALLPAPER_BG_BLUR");
		        			if (blur == null || (blur != null && blur.isRecycled())) {
		        				blur = BitmapBlurUtils.blurWithRadius(bitmap, blurProgress);
		        				if (blur != null && !blur.isRecycled()) {
		        					BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap(
		        							"KEY_WALLPAPER_BG_BLUR", blur);
		        				}
		        			}
		        			// The overlay is blurred again from the radius-blurred bitmap. When
		        			// the saved radius is 0, it is blurred straight from the loaded
		        			// bitmap.
		        			blurBitmap = BitmapBlurUtils.blur(blur);
		        		} else {
		        			blurBitmap = BitmapBlurUtils.blur(bitmap);
		        		}
						if (blurBitmap != null && !blurBitmap.isRecycled()) {
							BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap(
						        	"KEY_WALLPAPER_BLUR", blurBitmap);
							blurView.setImageBitmap(blurBitmap);
						}
					}
				});
			}
		} else {
			blurView.setImageBitmap(blurBitmap);
		}
	}

	/**
	 * Redraws only the background view. The value is not saved until saveBlurProgress runs.
	 */
	public void setBlurProgress(int progress) {	
		this.blurProgress = progress;
		showBackground();
	}
	
	protected void saveBlurProgress() {
		// Writes the key that showBlurredBackground reads, then sends both the blur-changed and
		// the wallpaper-changed broadcasts.
		store.setInt("BACKGROUND_BLUR_PROGRESS", blurProgress);
		LockerUtils.broadcastBlurWallpaperChanged(this);
		LockerUtils.broadcastWallpaperChanged(this);
	}

}
