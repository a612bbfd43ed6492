/*
 * Base RelativeLayout for the lock screen pages. The constructor loads shared configuration,
 * preference helpers and the two style integers that subclasses read. Subclasses also get a shake
 * animation helper and a WorkSpace reference, which must be supplied through setWorkSpace after
 * inflation. Measurement forces exact sizes onto the RelativeLayout, and the view itself neither
 * intercepts nor consumes touches.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.config.StyleSettings;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

public class CellLayout extends RelativeLayout {
	Context context;
	WorkSpace workSpace;

	/**
	 * Both style values are read once, at construction, so a later change in StyleSettings only
	 * reaches pages inflated afterwards.
	 */
	int passwordStyle = 0;
	ScreenConfig lockManager;
	BasedPreferences settings;
	LockStyleConfig lockStyleManager;

	SettingsStore prefs;
	StyleSettings styleSettings;

	int unlockStyle;

	LayoutInflater inflater;

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		lockManager = ScreenConfig.getInstance();
		settings = new BasedPreferences(LockerApplication.getInstance());
		lockStyleManager = LockStyleConfig.getInstance(LockerApplication.getInstance());

		prefs = new SettingsStore(context);
		inflater = LayoutInflater.from(context);
		styleSettings = StyleSettings.getInstance(LockerApplication.getInstance());

		passwordStyle = styleSettings.getInt("UNLOCK_PASSWORD_STYLE");
		unlockStyle = styleSettings.getInt("UNLOCK_STYLE");
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	protected void shakeView(View v) {
		if (v != null) {
			// The keyframes swing the view with shrinking offsets of 50, 40, 30, 20 and 10 px and
			// return to 0 after each one. The linear interpolator spreads them evenly over 300 ms.
			ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(v, "translationX", new float[] { -50f, 0, 40f, 0,-30, 0, 20f,0,-10,0 });
			shakeAnimator.setDuration(300);
			shakeAnimator.setInterpolator(new LinearInterpolator());
			shakeAnimator.start();
		}
	}

	public void setWorkSpace(WorkSpace workSpace) {
		this.workSpace = workSpace;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives the spec's size for EXACTLY and AT_MOST and 0 for UNSPECIFIED.
		// Passing that size as the child dimension turns each spec into EXACTLY; for example,
		// AT_MOST 1080 becomes EXACTLY 1080, so RelativeLayout lays out at the full offered size.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		this.setMeasuredDimension(width, height);

		int measureWidth = getChildMeasureSpec(widthMeasureSpec, 0, width);
		int measureHeight = getChildMeasureSpec(heightMeasureSpec, 0, height);
		super.onMeasure(measureWidth, measureHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent lets children receive events, while events
		// nobody claims fall back to the parent.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
