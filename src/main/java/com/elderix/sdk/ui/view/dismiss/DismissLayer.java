package com.elderix.sdk.ui.view.dismiss;

import android.content.Context;
import android.view.View;

/**
 * The layer a card lays over its content while a timed dismiss runs.
 */
public class DismissLayer extends View {
	public DismissLayer(Context context) {
		super(context);
	}
}
