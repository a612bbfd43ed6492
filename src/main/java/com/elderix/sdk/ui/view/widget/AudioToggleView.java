package com.elderix.sdk.ui.view.widget;

import android.content.Context;
import android.widget.ImageButton;

/**
 * The sound button of a video card; it shows its selected state while the sound is on.
 */
public class AudioToggleView extends ImageButton {
	public AudioToggleView(Context context) {
		super(context);
	}

	public void setOn() {
		setSelected(true);
	}

	public void setOff() {
		setSelected(false);
	}
}
