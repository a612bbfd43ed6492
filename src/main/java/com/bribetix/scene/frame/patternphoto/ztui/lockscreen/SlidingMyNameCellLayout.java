/*
 * Lock-screen page that shows the user's photo and an optional name over the shared sliding page.
 * initViews runs after the base setup, loads the photo mask if its file exists and styles the name
 * from settings. setPluginVisible fades only the photo, not the name.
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

public class SlidingMyNameCellLayout extends SlidingCellLayout{
	private LinearLayout nameLayout;
	private RecyclingImageView namePhoto;
	private TextView nameText;
	/**
	 * Square edge in pixels for the displayed photo.
	 */
	private int photoSize= context.getResources().getDimensionPixelSize(R.dimen.myname_size);
	
	private File namePhotoFile=new File(LockerUtils.getMyPhotoMaskPath(context));
	
	public SlidingMyNameCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	private void initViews() {
		nameLayout=(LinearLayout)findViewById(R.id.myphoto_layout);
		namePhoto=(RecyclingImageView)findViewById(R.id.myphoto);
		nameText=(TextView)findViewById(R.id.myname);
		// The photo is decoded at photoSize by photoSize only when the mask file exists.
		if(namePhotoFile.exists()){
			BitmapScaler.getInstance(context).display(LockerUtils.getMyPhotoMaskPath(LockerApplication.getInstance()), namePhoto,photoSize,photoSize,false);
		}
		// The name appears when the user has changed it or when isVersionNewer returns true. Its
		// color defaults to white and its text to empty.
		if (settings.getBoolean("MY_NAME_CHANGE", false)||
				DeviceUtils.isVersionNewer(context, settings)) {
			nameText.setVisibility(View.VISIBLE);
			nameText.setTextColor(settings.getInt(
					"MYNAME_COLOR", context.getResources()
							.getColor(android.R.color.white)));
			nameText.setText(settings.getString("MYNAME_TEXT", ""));
		}
		// Fonts apply only under an English locale: 0 keeps the default typeface, and other values
		// index Constants.fontFilesWithDefault.
		if(DeviceUtils.isEnglishLocale()){
			int font=settings.getInt("MYNAME_FONT", 0);
			if(font!=0){
				Typeface face;
				face=Typeface.createFromAsset(LockerApplication.getInstance().getAssets(),Constants.fontFilesWithDefault[font]);
				nameText.setTypeface(face);
			}else{
				nameText.setTypeface(null);
			}
		}
	}

	@Override
	void setPluginVisible(boolean visible) {
		// With messages present the photo fades to 0.2; without them it fades back to 1.0.
		if(visible)
			fadeOut(namePhoto);
		else
			fadeIn(namePhoto);
	}

}
