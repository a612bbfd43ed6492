/*
 * A LinearLayout that only subclasses construct, passing a null context.
 */
package com.elderix.sdk.ui.view;

import android.widget.LinearLayout;

public class BaseLinearLayout extends LinearLayout {

	protected BaseLinearLayout() {
		super(null);
	}
}
