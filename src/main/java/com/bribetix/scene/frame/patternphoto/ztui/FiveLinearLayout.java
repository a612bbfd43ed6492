/*
 * Square LinearLayout sized to a fifth of the ScreenConfig screen width, minus 2 px.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FiveLinearLayout extends LinearLayout {
	private ScreenConfig screenConfig;

	public FiveLinearLayout(Context context) {
		super(context);
		screenConfig = ScreenConfig.getInstance();
	}

	public FiveLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenConfig = ScreenConfig.getInstance();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// E.g. a 1080 px screen width gives 216 - 2 = 214 px per side.
		int size = (screenConfig.screenWidth / 5) - 2;
		setMeasuredDimension(size, size);
		// getChildMeasureSpec turns a non-negative size into an EXACTLY spec, so LinearLayout
		// measures itself and its children to that square whatever the parent's specs are.
		super.onMeasure(getChildMeasureSpec(widthMeasureSpec, 0, size), getChildMeasureSpec(heightMeasureSpec, 0, size));
	}

}
