package com.elderix.sdk.ui.view.widget;

import android.content.Context;
import android.widget.ImageButton;

import com.elderix.sdk.ratio.BitmapCache;

/**
 * The sound button of a video card; it shows its selected state and the sound's art, on while the
 * sound is on. It starts off, as the card's sound does.
 */
public class AudioToggleView extends ImageButton {
	public AudioToggleView(Context context) {
		super(context);
		setOff();
	}

	public void setOn() {
		setSelected(true);
		setBackgroundDrawable(BitmapCache.getInstance(getContext()).loadDrawable("stream_audio_on.png"));
	}

	public void setOff() {
		setSelected(false);
		setBackgroundDrawable(BitmapCache.getInstance(getContext()).loadDrawable("stream_audio_off.png"));
	}
}
