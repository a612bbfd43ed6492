/*
 * Sliding page with no picture of its own; setPluginVisible ignores message changes, so nothing
 * fades here.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingLayerCellLayout extends SlidingCellLayout{

	public SlidingLayerCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	void setPluginVisible(boolean visible) {
	}

}
