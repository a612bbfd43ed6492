/*
 * Lock-screen page that shows one style picture over the shared sliding page and fades it while
 * messages are shown. initViews loads the picture after the base setup, and only when its file
 * exists.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;

import java.io.File;

public class SlidingOnlineCellLayout extends SlidingCellLayout{
	private RecyclingImageView onlinePhoto;
	/**
	 * The target size comes from settings and is 0 when a key is unset; both values go straight to
	 * BitmapScaler.display.
	 */
	private int onlineWidth=settings.getInt("ONLINE_PIC_WIDTH", 0);
	private int onlineHeight=settings.getInt("ONLINE_PIC_HEIGHT", 0);
	private File onlinePhotoFile=new File(LockerUtils.getOnlineStylePath(context));
	
	public SlidingOnlineCellLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	private void initViews(){
		onlinePhoto=(RecyclingImageView)findViewById(R.id.iv_online);
		if(onlinePhotoFile.exists()){
			BitmapScaler.getInstance(context).display(LockerUtils.getOnlineStylePath(LockerApplication.getInstance()), onlinePhoto,onlineWidth,onlineHeight,false);
		}
	}
	@Override
	void setPluginVisible(boolean visible) {
		// True fades the picture to 0.2, and false brings it back to full opacity.
		if(visible)
			fadeOut(onlinePhoto);
		else
			fadeIn(onlinePhoto);
	}

}
