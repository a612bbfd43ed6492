/*
 * Lock-screen page that shows a couple's two photos and an optional caption over the shared
 * sliding page. After the base class finishes its setup, initViews loads each mask image whose
 * file exists and styles the caption from settings. setPluginVisible fades the whole lover block
 * while messages are shown.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;

import java.io.File;

public class SlidingMyLoverCellLayout extends SlidingCellLayout{

	private LinearLayout loverLayout;
	private RecyclingImageView boyPhoto;
	private RecyclingImageView girlPhoto;
	private TextView loverName;
	/**
	 * Both photos are scaled to this square size in pixels.
	 */
	private int photoSize= context.getResources().getDimensionPixelSize(R.dimen.mylover_size);
	private File boyPhotoFile=new File(LockerUtils.getMyBoyMaskPath(context));
	private File girlPhotoFile=new File(LockerUtils.getMyGirlMaskPath(context));
	
	public SlidingMyLoverCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// The base onFinishInflate runs first and builds the shared views; this initViews is
		// private and separate from the base method of the same name.
		super.onFinishInflate();
		initViews();
	}
	
	private void initViews() {
		loverLayout=(LinearLayout)findViewById(R.id.lover_layout);
		boyPhoto=(RecyclingImageView)findViewById(R.id.myboy);
		girlPhoto=(RecyclingImageView)findViewById(R.id.mygirl);
		loverName=(TextView)findViewById(R.id.mylover);
		// The caption appears when the user has changed it or when DeviceUtils.isVersionNewer
		// returns true; otherwise it keeps its layout visibility. Its color defaults to white.
		if (settings.getBoolean("LOVER_NAME_CHANGE", false)||
				DeviceUtils.isVersionNewer(context, settings)) {
			loverName.setVisibility(View.VISIBLE);
			loverName.setTextColor(settings.getInt(
					"MYLOVER_COLOR", context.getResources()
							.getColor(android.R.color.white)));
			loverName.setText(settings.getString("MYLOVER_TEXT", ""));
		}
		// Custom fonts apply only under an English locale: 0 means the default typeface, and any
		// other value indexes Constants.fontFilesWithDefault.
		if(DeviceUtils.isEnglishLocale()){
			int font=settings.getInt("MYLOVER_FONT", 0);
			if(font!=0){
				Typeface face;
				face=Typeface.createFromAsset(LockerApplication.getInstance().getAssets(),Constants.fontFilesWithDefault[font]);
				loverName.setTypeface(face);
			}else{
				loverName.setTypeface(null);
			}
		}
		// Each photo is displayed only if its mask file exists, and any exception during loading
		// is swallowed so the page still appears.
		try{
			if(boyPhotoFile.exists()){
				BitmapScaler.getInstance(context).display(LockerUtils.getMyBoyMaskPath(LockerApplication.getInstance()), boyPhoto,photoSize,photoSize,false);
			}
			if(girlPhotoFile.exists()){
				BitmapScaler.getInstance(context).display(LockerUtils.getMyGirlMaskPath(LockerApplication.getInstance()), girlPhoto,photoSize,photoSize,false);
			}
		}catch(Exception e){

		}
	}

	@Override
	void setPluginVisible(boolean visible) {
		// With messages present the lover block fades to 0.2 alpha; without them it fades back to
		// full.
		if(visible)
			fadeOut(loverLayout);
		else
			fadeIn(loverLayout);
	}
}
