package com.elderix.animation.view;

import android.view.View;

/**
 * Sets a view's alpha or rotation at once.
 */
public class ViewAlphaUtil {
	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public static void setRotation(View view, float rotation) {
		view.setRotation(rotation);
	}
}
