/*
 * Builds an ad card: when attached, it lays a padded RelativeLayout of content size into the
 * parent, puts the body view in first, then adds an optional icon, title and description,
 * positioned by generated view ids. The body is the IMAGE1 image scaled to the card width unless a
 * subclass overrides createBody. Sizes come from the dimension resolver, and values given for the
 * reference width CARD_BD_W are rescaled by scaleToCardWidth, which the body-height, media-width
 * and picture-interval helpers use per creative type. The background callbacks restyle the card
 * layout once it exists, and clicks on it go to the base view's listener.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.engine.VideoPlayer;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AdCreative;
import com.elderix.sdk.model.asset.AdElementStyle;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ratio.DimensionResolver;
import com.elderix.sdk.ui.view.CardListener;
import com.elderix.sdk.ui.view.MediaListener;
import com.elderix.sdk.ui.view.widget.AudioToggleView;

import java.util.ArrayList;

public class AdCardView extends BaseAdView
{
	final float ratio = 0.5F;
	/**
	 * Taken from the SdkManager singleton in the constructor, so the card uses the player held by
	 * SdkManager for this context rather than creating one.
	 */
	protected VideoPlayer player = null;

	protected RelativeLayout wrapperLayout = null;
	protected RelativeLayout cardLayout = null;

	protected View headerView = null;
	protected View footerView = null;
	protected View bodyView = null;
	protected View dividerView = null;

	protected ImageView iconView = null;

	/**
	 * Filled by createSlides: the first slide is visible and each later one starts invisible with
	 * alpha 0.
	 */
	protected ArrayList<View> childViews = null;
	protected RelativeLayout containerLayout = null;
	protected MediaListener mediaView = null;
	protected Surface surface = null;
	protected ImageView playerImage = null;
	protected AudioToggleView videoPlayer = null;
	protected ImageView logoView = null;
	protected TextView titleText = null;
	protected LinearLayout buttonBar = null;
	protected TextView descriptionText = null;
	protected TextView ctaText = null;

	protected final static int grayColor = Color.parseColor("#999999");

	protected boolean active = false;
	/**
	 * Counted twice in both content width and vertical padding, once for each side.
	 */
	protected int sidePadding = 0;
	/**
	 * Added once to the vertical padding.
	 */
	protected int extraHeight = 0;
	protected int cardWidth = 0;
	/**
	 * Kept even before the card exists, so a colour set by onBackgroundColor before attach is
	 * applied when layoutCard builds the layout.
	 */
	protected int backgroundColor = Color.parseColor("#E7E7E7");
	final String defaultColorHex = "#E7E7E7";
    
	protected boolean paddingEnabled = true;
	
	protected View.OnClickListener clickListener2 = null;
	
	protected CardListener cardListener = null;
    
	public AdCardView(Context context, AdFormat adFmt, Campaign adData, ViewFactory.AdEventListener listener) 
    {
        super(context, adFmt, adData, listener);

    	this.player = SdkManager.getInstance(context).getVideoPlayer();
		
        // Read once here. While it still equals the resolver's CARD_BD_W, the factor in
        // scaleToCardWidth is 1.
        this.cardWidth = this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_BD_W);
        
        // Forwards clicks to the listener currently set on the base view
        this.clickListener2 = new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The base listener is read at click time, so a listener set or replaced after
				// construction still receives the card's clicks.
				if ( clickListener != null )
				{
					clickListener.onClick(v);
				}
			}
		};
    }
    
    /**
     * Lays the card into the container: its body (see createBody) and, where the campaign has them,
     * its icon, title and description below it, on a padded card layout of the content size.
     */
    @Override
    public void attachTo(RelativeLayout parent)
    {
    	super.attachTo(parent);
    	this.layoutCard(parent);
    }

    /** The card's own views, laid after the base's attach bookkeeping. */
    protected void layoutCard(RelativeLayout parent)
    {
    	this.cardLayout = new RelativeLayout(this.context);
    	// Width is cardWidth plus twice sidePadding (600 and 10 give 620), and height is
    	// getContentHeight.
    	this.cardLayout.setLayoutParams(new RelativeLayout.LayoutParams(this.getContentWidth(), this.getContentHeight()));
    	this.cardLayout.setBackgroundColor(this.backgroundColor);
    	this.cardLayout.setOnClickListener(this.clickListener2);
    	this.cardLayout.setOnTouchListener(this.touchListener);
    	// Must run after cardLayout is assigned; otherwise applyPadding would pad wrapperLayout
    	// instead, or nothing.
    	this.applyPadding();

    	this.bodyView = this.createBody();
    	// A generated id lets the icon and text views anchor to the body with
    	// RelativeLayout.BELOW.
    	this.bodyView.setId(View.generateViewId());
    	this.cardLayout.addView(this.bodyView);

    	// The icon and title both sit below the body; the description sits below the title when
    	// one was made, else below the body.
    	int below = this.bodyView.getId();
    	if ( this.adData.hasAsset(AssetType.ICON1) )
    	{
    		// The icon is a square whose side is the speaker-size dimension.
    		int size = this.dimens.getDimension(DimensionResolver.ConfigKey.NATIVE_VIDEO_SPEAKER_SIZE);
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
    		params.addRule(RelativeLayout.BELOW, below);
    		this.iconView = this.createImageView(size, size, params);
    		this.iconView.setId(View.generateViewId());
    		this.loadImage(AssetType.ICON1, this.iconView);
    		this.cardLayout.addView(this.iconView);
    	}
    	this.titleText = this.createText(AssetType.TITLE1, below);
    	this.descriptionText = this.createText(AssetType.DESC1, this.titleText != null ? this.titleText.getId() : below);

    	parent.addView(this.cardLayout);
    }

    /** The text asset in a line below the given view and right of the icon, or null without it. */
    private TextView createText(AssetType type, int below)
    {
    	// Returns null when the campaign lacks the asset, so callers must check before using the
    	// result, as layoutCard does for the title id.
    	if ( !this.adData.hasAsset(type) ) return null;

    	TextView text = new TextView(this.context);
    	text.setId(View.generateViewId());
    	text.setText(((AdElementStyle)this.adData.getAsset(type)).getText());
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.BELOW, below);
    	// Depends on iconView being built before the texts, which is the order layoutCard uses.
    	if ( this.iconView != null ) params.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
    	text.setLayoutParams(params);
    	this.cardLayout.addView(text);
    	return text;
    }

    /** The IMAGE1 asset at the card width. */
    protected View createBody()
    {
    	ImageAsset asset = (ImageAsset)this.adData.getAsset(AssetType.IMAGE1);
    	// Keeps the asset's aspect ratio at the card width, truncated by the int cast: a 1200×600
    	// asset at cardWidth 600 gives 300.
    	int height = (int)(asset.getHeight() * ((float)this.cardWidth / asset.getWidth()));
    	ImageView image = this.createImageView(this.cardWidth, height, new RelativeLayout.LayoutParams(this.cardWidth, height));
    	this.loadImage(AssetType.IMAGE1, image);
    	return image;
    }

    /**
     * One image a slide, stacked at the given width: the first shows, the others wait invisible
     * for the slideshow to fade them in.
     */
    protected View createSlides(AssetType[] images, int width)
    {
    	// Every slide takes the height of images[0] scaled to the width, so images[0] must be
    	// present in the campaign.
    	ImageAsset first = (ImageAsset)this.adData.getAsset(images[0]);
    	int height = (int)(first.getHeight() * ((float)width / first.getWidth()));
    	RelativeLayout slides = new RelativeLayout(this.context);
    	slides.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    	// Replaced on each call, so only the last slideshow built is tracked.
    	this.childViews = new ArrayList<View>();
    	for ( AssetType type : images )
    	{
    		// Missing assets are skipped, so there can be fewer slides than entries in the array.
    		if ( !this.adData.hasAsset(type) ) continue;
    		ImageView image = this.createImageView(width, height, new RelativeLayout.LayoutParams(width, height));
    		this.loadImage(type, image);
    		if ( this.childViews.size() > 0 )
    		{
    			image.setVisibility(View.INVISIBLE);
    			image.setAlpha(0.f);
    		}
    		this.childViews.add(image);
    		slides.addView(image);
    	}
    	return slides;
    }

    @Override
	public void onVisibilityChanged(boolean visible) 
    {
		this.active = visible;
	}

    @Override
	public View getContentView() 
    {
    	// The wrapper, once created, is preferred over the card as the content view.
    	if ( this.wrapperLayout != null )
    	{
    		return this.wrapperLayout;
    	}
    	else
    	{
    		return this.cardLayout;
    	}
	}

	protected int getVerticalPadding()
    {
    	// The total is twice CARD_T_BTM_PD when padding is enabled, plus extraHeight, plus twice
    	// sidePadding: 16, 0 and 10 give 52.
    	return 
		    	( this.paddingEnabled ? this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_T_BTM_PD) : 0 ) *2+
				this.extraHeight +
				this.sidePadding *2;
    }
    
    protected void applyPadding()
    {
    	int top = 0;
		int bottom = 0;
		int left = 0;
		int right = 0;
		
		// When padding is disabled, all four sides stay 0.
		if ( this.paddingEnabled )
		{
			top  = this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_T_BTM_PD);
			bottom  = top;
			left = this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_L_R_PD);
			right  =  left;
		}
		
		
		// The card layout gets the padding if it exists and padding is enabled. Otherwise the
		// wrapper gets the values, which are zeros when padding is disabled, clearing its padding.
		if ( this.paddingEnabled && this.cardLayout != null )
		{
			this.cardLayout.setPadding(left, top, right, bottom);
		}
		else if ( this.wrapperLayout != null )
		{
			this.wrapperLayout.setPadding(left, top, right, bottom);
		}
    }
    
    protected int getDefaultHeight()
    {
    	return 300;
    }
    
    @Override
    public int getContentWidth()
    {
    	return (this.cardWidth + this.sidePadding *2);
    }
    
    @Override
    public int getContentHeight()
    {
    	this.getDefaultHeight();
    	// The content height is exactly the vertical padding total from getVerticalPadding.
    	return this.getVerticalPadding();
    }
    
    // Height of the body asset once scaled to the card width; 0 for assets that are neither image nor video
    protected int applyDismissRule(AssetType assetKey)
    {
    	int h = 0;

		AdCreative bodyAsset = this.adData.getAsset(assetKey);

    	float scale = 0.0F;
    	int assetHeight = 0;
    	
    	// Image and video assets are read the same way; the scale and height only feed the default
    	// case below.
    	if ( bodyAsset.getAssetType() == AdCreative.AssetType.IMAGE )
    	{
    		ImageAsset asset = (ImageAsset)bodyAsset;

    		scale = ((float)this.cardWidth/((float)asset.getWidth()));
    		assetHeight = asset.getHeight();
    	}
    	else if ( bodyAsset.getAssetType() == AdCreative.AssetType.VIDEO )
    	{
    		VideoAsset asset = (VideoAsset)bodyAsset;

    		scale = ((float)this.cardWidth/((float)asset.getWidth()));
    		assetHeight = asset.getHeight();
    	}
    	else
    	{
    		return 0;
    	}

    	// Swipe and slider creatives use the fixed CARD_EC_BODY_HEIGHT, and the brand card uses
    	// its own body height, both scaled. All other creative types floor the asset height times
    	// the scale: 1200×800 at cardWidth 600 gives 0.5 × 800 = 400.
    	switch ( this.adData.getCreativeType() )
		{
            case CARD_ANIMATION_SWIPE:
            case CARD_ANIMATION_SLIDER:
    		{
    	    	h = this.scaleToCardWidth(this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_EC_BODY_HEIGHT));
    			break;
    		}
			case CARD_ANIMATION_SWIPE_BRANDCARD:
			{
	    		float scaleDismissw = ((float)this.cardWidth/((float)this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_BD_W)));
				h = this.scaleToCardWidth(this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT));
		        break;
			}

    		default:
            {
    	    	h = (int)Math.floor(
    	           	((float)assetHeight* 
    					scale  
    				));
    	    	break;
            }
		}
    	
    	return h;

    }

	protected int computeMediaWidth(AssetType assetKey)
    {
    	int mediaWidth = 0;

		AdCreative bodyAsset = this.adData.getAsset(assetKey);

		int bodyAssetWidth = 0;
		int bodyAssetHeight = 0;

    	if ( bodyAsset.getAssetType() == AdCreative.AssetType.IMAGE )
    	{
    		ImageAsset asset = (ImageAsset)bodyAsset;

			bodyAssetWidth = asset.getWidth();
			bodyAssetHeight = asset.getHeight();
    	}
    	else if ( bodyAsset.getAssetType() == AdCreative.AssetType.VIDEO )
    	{
    		VideoAsset asset = (VideoAsset)bodyAsset;

			bodyAssetWidth = asset.getWidth();
			bodyAssetHeight = asset.getHeight();
    	}
    	else
    	{
    		return 0;
    	}

    	// Swipe types keep the asset's aspect ratio at their fixed body height before scaling: a
    	// body height of 300 with an 800×400 asset gives 300/400 × 800 = 600.
    	// CARD_ANIMATION_SLIDER is not listed here, so it falls to the default, which is the
    	// scaled CARD_BD_W.
    	switch ( this.adData.getCreativeType() )
		{
			case CARD_ANIMATION_SWIPE:
			{
				mediaWidth = this.scaleToCardWidth((int)((float)this.dimens.getDimension(
						DimensionResolver.ConfigKey.CARD_EC_BODY_HEIGHT)
						/(float)bodyAssetHeight*(float)bodyAssetWidth));
				break;
			}
			case CARD_ANIMATION_SWIPE_BRANDCARD:
			{
				mediaWidth = this.scaleToCardWidth((int)((float)this.dimens.getDimension(
						DimensionResolver.ConfigKey.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT)
						/(float)bodyAssetHeight*(float)bodyAssetWidth));
				break;
			}

			default:
			{
				mediaWidth = this.scaleToCardWidth(this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_BD_W));
				break;
			}
		}

		return mediaWidth;
	}



    protected int getPictureInterval()
    {
    	int h = 0;
    	
    	// Only the two swipe types get a gap between pictures; every other type returns 0.
    	switch ( this.adData.getCreativeType() )
		{
			case CARD_ANIMATION_SWIPE_BRANDCARD:
			case CARD_ANIMATION_SWIPE:
			{
				h = this.scaleToCardWidth(this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_EC_PICTURE_INTERVAL));
				break;
			}
				
			default:
			{
				break;
			}
		}
    	
    	return h;
    }

	@Override
	public void onBackgroundColor(int color) 
	{
		// Stored first, so a colour set before the card exists is still applied in layoutCard.
		this.backgroundColor = color;

        if ( this.cardLayout != null )
        {
        	this.cardLayout.setBackgroundColor(this.backgroundColor);
        }
	}

	@Override
	public void onBackground(Drawable drawable) 
	{
		// The drawable is not stored, so a call made before the card layout exists has no lasting
		// effect.
		if ( this.cardLayout != null )
		{
        	this.cardLayout.setBackgroundDrawable(drawable);
		}   
	}

	@Override
	public void onOrientationChanged(int bgResId) {
		// Like onBackground, the resource is applied only if the card layout already exists.
		if ( this.cardLayout != null )
		{
			this.cardLayout.setBackgroundResource(bgResId);
		}
	}

    // Scales a value given for the reference card width to the actual card width
    protected int scaleToCardWidth(int x)
    {
    	// The factor is cardWidth divided by the reference width, and the result is floored: with
    	// cardWidth 540 and CARD_BD_W 600, f is 0.9 and 333 becomes 299.
    	float f = (float)this.cardWidth/this.dimens.getDimension(DimensionResolver.ConfigKey.CARD_BD_W);
    	return (int) Math.floor((float)x*f);
    }
}
