/*
 * An ImageView that switches between two drawable resources, normal and pressed, read from
 * ShapeImage attributes with circle drawables as defaults. Callers toggle them with showPressed
 * and showNormal. The public shape field is not read here.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.custom.CropOverlay;

public class ShapeImageView extends ImageView {
	public CropOverlay.ClipMode shape;
	private int normalResId;
	private int pressedResId;

	public ShapeImageView(Context context) {
		// This constructor leaves both resource ids at 0 and sets no image.
		super(context);
	}

	public ShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ShapeImage);
		// Indexes 0 and 1 follow the order of attributes in the ShapeImage styleable.
		normalResId = a
				.getResourceId(
						0,
						R.drawable.circle_normal);
		pressedResId = a
				.getResourceId(
						1,
						R.drawable.circle_pressed);
		a.recycle();
		setImageResource(normalResId);
	}

	public void showPressed() {
		setImageResource(pressedResId);
	}

	public void showNormal() {
		setImageResource(normalResId);
	}
}
