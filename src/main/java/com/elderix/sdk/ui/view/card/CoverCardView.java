/*
 * A video card that shows a cover and, after the first tap on the video, expands to reveal an
 * end-card image below the body view. attachTo adds the end card hidden; onVideoTap makes it
 * visible, hides the overlay, applies padding and runs ExpandAnimation, which grows cardLayout
 * over 1000 ms. getDefaultHeight adds the end-card height only once the card is expanded. The
 * constructor is private, so instances come only from CoverCardFactory.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;

public class CoverCardView extends BaseVideoCard
{
    private ImageView endCardImage = null;
    private boolean expanded = false;

    private CoverCardView(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
        super(context, adType, adData, listener);
    }

    /**
     * The value from applyDismissRule(ENDCARD1) serves as the end-card height in attachTo,
     * getDefaultHeight and the animation.
     */
    private int scheduleProgress() {
        int progressHeight = 0;

        progressHeight = applyDismissRule(AssetType.ENDCARD1);
        
        return progressHeight;
    }

    @Override
    public int getDefaultHeight() {
        int height = 0;

        ImageAsset coverAsset = (ImageAsset) adData.getAsset(AssetType.COVER);
        int width = coverAsset.getWidth();
        int coverHeight = coverAsset.getHeight();
        // Scales the cover height to cardWidth; for a 640x360 cover and a cardWidth of 320 that
        // gives 180, which is the result while collapsed, and 180 plus the end-card height once
        // expanded. extraHeight receives the same value, and the height stays 0 when both cover
        // dimensions are 0.
        if (width != 0 || coverHeight != 0) {
            coverHeight = (int)(coverHeight * ((float)cardWidth / width));
            int endCardHeight = scheduleProgress();
            int contentOffsetY = coverHeight + (!expanded ? 0 : endCardHeight);
            extraHeight = contentOffsetY;
            height = contentOffsetY;
        }

        return height;
    }

    /** Lays the end card below the video, hidden until the card expands. */
    @Override
    public void attachTo(RelativeLayout parent) {
        super.attachTo(parent);
        int height = scheduleProgress();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cardWidth, height);
        params.addRule(RelativeLayout.BELOW, bodyView.getId());
        endCardImage = createImageView(cardWidth, height, params);
        // Kept GONE so that it takes no space until onVideoTap expands the card.
        endCardImage.setVisibility(View.GONE);
        endCardImage.setOnClickListener(clickListener2);
        loadImage(AssetType.ENDCARD1, endCardImage);
        cardLayout.addView(endCardImage);
    }

    @Override
    protected void onVideoTap() {
        // Only the first tap expands; later taps do nothing here.
        if (!expanded)
        {
        	expanded = true;
        	endCardImage.setVisibility(View.VISIBLE);
        	if (overlayView != null) {
        		overlayView.setVisibility(View.GONE);
        	}
        	onVisibilityChanged(true);
        	applyPadding();
        	ExpandAnimation ani = new ExpandAnimation(cardLayout, 1000);
            cardLayout.startAnimation(ani);
        }
    }
    
    // Grows the layout from the cover-only height to the height including the end card.
    public class ExpandAnimation extends Animation {
        
    	private int heightDelta = 0;
    	private int maxHeight = 0;
    	private int baseHeight = 0;
    	
    	private RelativeLayout layout = null;
    	
    	/**
    	 * Starting height counts the side padding twice and the target once, so the delta is the
    	 * end-card height minus sidePadding: a cover of 180, an end card of 100, no bottom padding
    	 * and a side padding of 10 give a base of 200, a maximum of 290 and a delta of 90.
    	 */
    	public ExpandAnimation(RelativeLayout layout, int duration)
    	{
    		this.setDuration(duration);
    		this.layout = layout;
    		
    		int coverHeight = applyDismissRule(AssetType.COVER);
    		int paddingBottom = 0;
    		if (paddingEnabled) {
    			paddingBottom = dimens.getSize(ConfigKey.CARD_T_BTM_PD);
    		}
    		
    		maxHeight = (scheduleProgress() + coverHeight + paddingBottom * 2) + sidePadding;
    		baseHeight = coverHeight + paddingBottom * 2 + sidePadding * 2;
    		
    		heightDelta = maxHeight - baseHeight;
    	}
    
    	@Override
    	protected void applyTransformation(float interpolatedTime, Transformation t){
            super.applyTransformation(interpolatedTime, t);
            // Each frame below 1.0 sets the height to base plus the truncated delta times t, so at
            // t=0.5 the example above gives 245.
            if(interpolatedTime < 1.0f) {
            	int newHeight = (int)(heightDelta * interpolatedTime);
            	layout.getLayoutParams().height = baseHeight + newHeight;
            	layout.requestLayout();
            	layout.invalidate();
            }
        }
    }
    
    /**
     * The only way to construct this card, since its constructor is private.
     */
    public static class CoverCardFactory implements ViewFactory
    {
        @Override
        public BaseAdView create(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener)
        {
            return new CoverCardView(context, adType, adData, listener);
        }
    }
}
