/*
 * Builds a landscape end card that fills the bound width and height and adds an engage button to
 * it. The button comes from one of two branches. When the campaign enables the engage-area
 * setting, the button is a transparent hit area placed from that setting's rectangle. Otherwise it
 * is a fixed-size action-button image in the bottom-right corner. attachViews creates the button
 * and the skip control before the countdown is attached and the layout is finished. onVisible and
 * onHidden show or hide the engage button along with the content.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.settings.EngageArea;
import com.elderix.sdk.model.settings.SettingType;

public class EngageAreaView extends EndCardBase2 {
	public static class Factory implements ViewFactory {
		@Override
		public BaseAdView create(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
			return new EngageAreaView(context, adType, adData, listener);
		}
	}
	
	private ImageButton engageButton = null;
	private EngageArea engageArea = null;
	
	public EngageAreaView(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
		super(context, adType, adData, listener);
	}

	@Override
	protected RelativeLayout.LayoutParams createLayoutParams() {
		return new RelativeLayout.LayoutParams(getBoundWidth(), getBoundHeight());
	}

	@Override
	protected boolean requiresLandscape() {
		return true;
	}

	@Override
	public void attachViews(RelativeLayout wrapper) {
		super.attachViews(wrapper);
		
		// The engage button and skip view are created only after the base attachViews has run, so
		// the card background, header and footer it prepared are ready to pass along with them.
		engageButton = createEngageButton();
		if(engageButton != null){
			// Both branches of createEngageButton return a button, so this check only matters if
			// that method changes.
			engageButton.setOnClickListener(clickListener);
		}
		skipView = createSkipButton();
		
		com.elderix.sdk.log.ImageLoader.addViews(wrapper, new View[]{cardBackground, engageButton, headerBar, footerBar});
		attachEndCard((ViewGroup)wrapper);
		finishLayout();
		
		com.elderix.sdk.log.ImageLoader.addViews(wrapper, new View[]{contentView, dismissLayer, logoView, skipView});
	}
	
	private ImageButton createEngageButton(){
		ImageButton button = null;
		if(adData.getSettings().isEnabled(SettingType.ENGAGE_AREA)){
			engageArea = adData.getSettings().getEngageArea();
			// engage area is defined on a 1280x720 reference frame
			float wp = (float)getBoundWidth()/ 1280;
			// Scale factors map the reference frame onto the real bounds. For example, 1920x1080
			// bounds give wp = hp = 1.5. An area at x=100 with width 200 then gets leftMargin 150
			// and width 300. The int casts truncate any fraction.
			float hp = (float)getBoundHeight()/ 720;
			
			RelativeLayout.LayoutParams engageAreaLayoutParams 
			= new RelativeLayout.LayoutParams((int)(engageArea.getWidth() * wp), (int)(engageArea.getHeight() * hp));
			engageAreaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			engageAreaLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			engageAreaLayoutParams.leftMargin = (int)(engageArea.getX() * wp);
			engageAreaLayoutParams.topMargin = (int)(engageArea.getY() * hp);
			button = new ImageButton(context);
			button.setLayoutParams(engageAreaLayoutParams);
			// Clearing the background leaves an invisible touch target over the card artwork
			// instead of a drawn button.
			button.setBackgroundDrawable(null);
		}else{
			RelativeLayout.LayoutParams installLayout 
			= new RelativeLayout.LayoutParams(resolve(ConfigKey.G_ENGAGE_WIDTH), resolve(ConfigKey.G_ENGAGE_HEIGHT));
			installLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			installLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			button = new ImageButton(context);
			button.setScaleType(ImageView.ScaleType.FIT_XY);
			button.setLayoutParams(installLayout);
			// The fallback button's image comes from the campaign's ACTION_BUTTON asset, stretched
			// by FIT_XY to the resolved size.
			this.loadImage(AssetType.ACTION_BUTTON, button);
		}
		return button;
	}
	
	@Override
	protected void onVisible() {
		super.onVisible();
		showContent();
		if(engageButton != null){
			engageButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onHidden() {
		super.onHidden();
		if(engageButton != null){
			// GONE rather than INVISIBLE, so the hidden button takes no layout space and receives
			// no touches.
			engageButton.setVisibility(View.GONE);
		}
	}
}
