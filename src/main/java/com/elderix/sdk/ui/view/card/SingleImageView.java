/*
 * Shows the campaign's IMAGE1 asset as a single image in the parent, with an optional colour
 * overlay while a touch is held and an ad icon drawn last. attachTo works out the image box and
 * stores it in layoutParams, which getContentWidth and getContentHeight read back. It also wires a
 * click-range touch listener that forwards clicks to the parent, and release frees that listener.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.touch.ClickRangeTouchListener;

public class SingleImageView extends BaseAdView {
	
	/**
	 * Kept after attachTo so the content size can be read back; it is null before attachTo, when
	 * both getters return 0.
	 */
	private RelativeLayout.LayoutParams layoutParams = null;
	
	private View backgroundView = null;
	private ClickRangeTouchListener touchHandler = null;
	
	public static class SingleImageFactory implements ViewFactory {
    	@Override
		public BaseAdView create(Context context, AdFormat format, Campaign adData, AdEventListener adEventListener) {
			return new SingleImageView(context, format, adData, adEventListener);
		}
    }
	
	public SingleImageView(Context context, AdFormat format, Campaign adData, ViewFactory.AdEventListener adEventListener) {
		super(context, format, adData, adEventListener);
	}

	@Override
	public void attachTo(final RelativeLayout parent) {
		super.attachTo(parent);
		
		// -1 means MATCH_PARENT. Only a parent with a fixed width and a negative height gets a
		// height scaled from IMAGE1's ratio: a width of 1080 with a 540x300 asset gives 1080/540 =
		// 2 and a height of 600.
		int contentWidth = -1, contentHeight = -1;
		if (parent.getLayoutParams() != null && parent.getLayoutParams().width > 0 && parent.getLayoutParams().height < 0) {
			ImageAsset asset = (ImageAsset)adData.getAsset(AssetType.IMAGE1);
			if (asset != null) {
				int width = asset.getWidth(), height = asset.getHeight();
				contentWidth = parent.getLayoutParams().width;
				contentHeight = (int)(height * ((float)contentWidth / width));
			}
		}
		
		layoutParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
		
		ImageView imageView = new ImageView(context);
		imageView.setId(100);
		imageView.setLayoutParams(layoutParams);
		
		int range = dimens.getSize(ConfigKey.CLICK_RANGE);
		
		// Touch down shows the overlay and touch up or cancel hides it; a click goes to
		// parent.performClick so the parent's listener handles it.
		touchHandler = new ClickRangeTouchListener(range, new ClickRangeTouchListener.ClickRangeListener() {
			@Override
			public void onTouchDown(View v) {
				showBackgroundView();
			}

			@Override
			public void onTouchUp(View v) {
				hideBackgroundView();
			}

			@Override
			public void onTouchCancel(View v) {
				hideBackgroundView();
			}

			@Override
			public void onTouchOutside(View v) {}

			@Override
			public void onClick(View v) {
				parent.performClick();
			}
			
		});
		
		imageView.setOnTouchListener(touchHandler);
		imageView.setLayoutParams(layoutParams);
		loadImage(AssetType.IMAGE1, imageView);
		parent.addView(imageView);

		// Added after the image with the same params, so it covers exactly the image box; a
		// touchEffect of -1 means no overlay is made.
		if (this.touchEffect != -1) {
			backgroundView = new View(this.context);
			backgroundView.setLayoutParams(layoutParams);
			backgroundView.setBackgroundColor(this.touchEffect);
			backgroundView.setVisibility(View.GONE);
			parent.addView(backgroundView);
		}

		// Added last so the ad icon draws above both the image and the overlay; id 100 given to
		// the image is the value passed here.
		if (!hideAdIcon) {
			AdImageView adIcon = createAdIcon(false, 100);
			if (adIcon != null)
				parent.addView(adIcon);
		}
	}
	
	@Override
	public int getContentWidth() {
		return (this.layoutParams == null) ? 0 : this.layoutParams.width;
	}

	@Override
	public int getContentHeight() {
		return (this.layoutParams == null) ? 0 : this.layoutParams.height;
	}
	
	private void showBackgroundView() {
		com.elderix.sdk.log.ImageLoader.setVisibility(View.VISIBLE, backgroundView);
	}
	
	private void hideBackgroundView() {
		com.elderix.sdk.log.ImageLoader.setVisibility(View.GONE, backgroundView);
	}

	@Override
	public void release() {
		super.release();
		
		// Nulled after release so a second call skips it.
		if (touchHandler != null) {
			touchHandler.release();
			touchHandler = null;
		}
	}
}
