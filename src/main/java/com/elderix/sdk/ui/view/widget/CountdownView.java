package com.elderix.sdk.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.elderix.sdk.ui.view.card.DisplayConfig;
import com.elderix.sdk.ui.view.card.PlaybackListener;

/**
 * The seconds left of a card's video, updated from its playback progress.
 */
public class CountdownView extends TextView implements PlaybackListener, DisplayConfig {
	private int durationSeconds;
	private final DisplayMode mode;

	public CountdownView(Context context, int durationSeconds, int textSizePx) {
		this(context, durationSeconds, textSizePx, DisplayMode.NORMAL);
	}

	public CountdownView(Context context, int durationSeconds, int textSizePx, DisplayMode mode) {
		super(context);
		this.mode = mode;
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
		setGravity(Gravity.CENTER);
		this.durationSeconds = durationSeconds;
		setText(String.valueOf(durationSeconds));
	}

	/** The video's length in ms. */
	public void setDuration(int durationMs) {
		this.durationSeconds = (durationMs + 999) / 1000;
		setText(String.valueOf(durationSeconds));
	}

	public void setAlign(Paint.Align align) {
		setGravity(Gravity.CENTER_VERTICAL | (align == Paint.Align.RIGHT ? Gravity.RIGHT
				: align == Paint.Align.LEFT ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL));
	}

	@Override
	public void onProgress(int position) {
		setText(String.valueOf(Math.max(0, durationSeconds - position / 1000)));
	}

	@Override
	public void onStop() {
		setText(String.valueOf(durationSeconds));
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setSize(double width, double height) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (getTextSize() * Math.min(width, height)));
	}

	@Override
	public DisplayMode getDisplayMode() { return mode; }
}
