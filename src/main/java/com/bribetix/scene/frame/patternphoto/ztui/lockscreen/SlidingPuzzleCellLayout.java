/*
 * Lock-screen page for the puzzle style, showing a mask picture and an optional caption over the
 * shared sliding page. initViews runs after the base setup, reloads the picture and styles the
 * caption from settings. setPluginVisible fades the picture while messages are shown.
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

public class SlidingPuzzleCellLayout extends SlidingCellLayout {
	private LinearLayout puzzleLayout;
	private RecyclingImageView puzzlePhoto;
	private TextView puzzleText;
	/**
	 * Uses the same dimension as the name page, so the puzzle picture gets that square size.
	 */
	private int puzzleSize = context.getResources().getDimensionPixelSize(
			R.dimen.myname_size);

	private File puzzlePhotoFile = new File(LockerUtils.getPuzzleMaskPath(context));

	public SlidingPuzzleCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		puzzleLayout = (LinearLayout) findViewById(R.id.puzzle_layout);
		puzzlePhoto = (RecyclingImageView) findViewById(R.id.puzzle_iv);
		puzzleText = (TextView) findViewById(R.id.puzzle_tv);
		try{
			if (puzzlePhotoFile.exists()) {
				// removeBitmap is called for the mask path before display, and any exception from
				// either call is swallowed.
				BitmapScaler.getInstance(context).removeBitmap(
						LockerUtils.getPuzzleMaskPath(LockerApplication.getInstance()));
				BitmapScaler.getInstance(context).display(
						LockerUtils.getPuzzleMaskPath(LockerApplication.getInstance()),
						puzzlePhoto, puzzleSize, puzzleSize, false);
			}
		}catch(Exception e){

		}

		// The caption appears when the user has changed it or when isVersionNewer returns true.
		// Its color defaults to white and its text to empty.
		if (settings.getBoolean("PUZZLE_NAME_CHANGE", false)||
				DeviceUtils.isVersionNewer(context, settings)) {
			puzzleText.setVisibility(View.VISIBLE);
			puzzleText.setTextColor(settings.getInt(
					"PUZZLE_COLOR", context.getResources()
							.getColor(android.R.color.white)));
			puzzleText.setText(settings.getString(
					"PUZZLE_TEXT", ""));
		}
		// Fonts apply only under an English locale: 0 keeps the default typeface, and other values
		// index Constants.fontFilesWithDefault.
		if(DeviceUtils.isEnglishLocale()){
			int font=settings.getInt("PUZZLE_FONT", 0);
			if(font!=0){
				Typeface face;
				face=Typeface.createFromAsset(LockerApplication.getInstance().getAssets(),Constants.fontFilesWithDefault[font]);
				puzzleText.setTypeface(face);
			}else{
				puzzleText.setTypeface(null);
			}
		}
	}

	@Override
	void setPluginVisible(boolean visible) {
		// With messages present the picture fades to 0.2; without them it fades back to full.
		if (visible)
			fadeOut(puzzlePhoto);
		else
			fadeIn(puzzlePhoto);
	}

}
