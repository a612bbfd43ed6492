/*
 * An ImageView that ignores measure specs and always reports the width and height it holds. It
 * implements the card playback callbacks as no-ops. setSize scales its RelativeLayout params and
 * margins, then copies the new size back into those fields so the next measure pass agrees with
 * the layout. getDisplayMode returns the mode given at construction, NORMAL by default.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.card.DisplayConfig;
import com.elderix.sdk.ui.view.card.PlaybackListener;

public class AdImageView extends ImageView implements PlaybackListener, DisplayConfig {
	private int         width;
	private int         height;
	private DisplayMode state = DisplayMode.NORMAL;

	public AdImageView(Context context, int width, int height) {
		super(context);

		this.width = width;
		this.height = height;
	}

	public AdImageView(Context context, int width, int height, DisplayMode state) {
		this(context, width, height);
		this.state = state;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's specs are discarded, so the view measures exactly width by height even when
		// that exceeds the space offered.
		setMeasuredDimension(width, height);
	}

	@Override
	public void onProgress(int newProgress) {
		//Do nothing
	}

	@Override
	public void onStop() {
		//Do nothing
	}

	@Override
	public void onPause() {
		//Do nothing
	}

	@Override
	public void onResume() {
		//Do nothing
	}

	@Override
	public void setSize(double widthScale,
	                    double heightScale) {
		// The cast requires the view to already sit in a RelativeLayout with its params set.
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
		// Scaling floors each value: a width of 301 scaled by 0.5 gives 150. Zero margins stay
		// zero, and any other margin is scaled by the matching axis.
		layout.width = (int) Math.floor(layout.width * widthScale);
		layout.height = (int) Math.floor(layout.height * heightScale);
		layout.leftMargin = layout.leftMargin != 0 ? (int) Math.floor(layout.leftMargin * widthScale) : 0;
		layout.topMargin = layout.topMargin != 0 ? (int) Math.floor(layout.topMargin * heightScale) : 0;
		layout.rightMargin = layout.rightMargin != 0 ? (int) Math.floor(layout.rightMargin * widthScale) : 0;
		layout.bottomMargin = layout.bottomMargin != 0 ? (int) Math.floor(layout.bottomMargin * heightScale) : 0;

		// Without this, onMeasure would keep reporting the old size while the params hold the
		// scaled one.
		setWidth(layout.width);
		setHeight(layout.height);

		setLayoutParams(layout);
	}

	@Override
	public DisplayMode getDisplayMode() {
		return state;
	}
}
