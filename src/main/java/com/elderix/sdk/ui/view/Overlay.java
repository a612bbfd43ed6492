/*
 * A row of page indicator dots. setup builds one ImageView per page, sized and spaced from values
 * resolved through DimensionResolver, and keeps the BitmapCache used to draw them. Each selection
 * change repaints every dot, the selected one from the white image and the rest from the gray.
 * setup must run before any selection call, because updateDots reads the array and image provider
 * that setup assigns.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elderix.sdk.ratio.BitmapCache;
import com.elderix.sdk.ratio.DimensionResolver;

public class Overlay extends LinearLayout {
	private int         selectedIndex = 0;
	private int         dotMargin     = 0;
	private int         dotSize       = 0;
	private ImageView[] dots;
	private BitmapCache imageProvider = null;

	public Overlay(Context context) {
		super(context);
	}

	public void resetSelection(int index) {
		selectedIndex = 0;
		updateDots();
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
		updateDots();
	}

	public void setup(int pageCount,
	                  BitmapCache imgProvider,
	                  DimensionResolver baseResolver) {
		imageProvider = imgProvider;
		dotMargin = baseResolver.resolve(DimensionResolver.ConfigKey.MO_PAGE_IDX_ICON_MG);
		dotSize = baseResolver.resolve(DimensionResolver.ConfigKey.MO_PAGE_IDX_ICON_SZ);

		// Earlier dots are removed, so a repeated setup replaces the row rather than extending it.
		removeAllViews();
		dots = new ImageView[pageCount];
		for (int i = 0; i < pageCount; i++) {
			dots[i] = new ImageView(getContext());
			// addView gives each dot LinearLayout params, which the following lines edit in place.
			this.addView(dots[i]);
			// Set layouting
			((LinearLayout.LayoutParams) dots[i].getLayoutParams()).width = dotSize;
			((LinearLayout.LayoutParams) dots[i].getLayoutParams()).height = dotSize;
			// Only the gaps between dots get dotMargin, so the last dot has no trailing margin.
			if (i < pageCount - 1) {
				((LinearLayout.LayoutParams) dots[i].getLayoutParams()).rightMargin = dotMargin;
			} else {
				((LinearLayout.LayoutParams) dots[i].getLayoutParams()).rightMargin = 0;
			}
		}
	}

	public void updateDots() {
		// A selectedIndex outside 0 to length - 1 leaves every dot gray.
		for (int i = 0; i < dots.length; i++) {
			if (i == selectedIndex) {
				dots[i].setImageDrawable(imageProvider.loadDrawable("page_index_white.png"));
			} else {
				dots[i].setImageDrawable(imageProvider.loadDrawable("page_index_gray.png"));
			}
		}
	}
}
