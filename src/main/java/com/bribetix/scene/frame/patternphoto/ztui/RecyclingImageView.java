package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An {@link ImageView} that tells its recyclable drawables whether they are
 * currently being displayed.
 */
public class RecyclingImageView extends ImageView {
	
	/**
	 * Both constructors build the view on the application context, not the one passed in.
	 */
	public RecyclingImageView(Context context) {
		super(context.getApplicationContext());
	}

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

	@Override
	protected void onDetachedFromWindow() {
		// This has been detached from Window, so clear the drawable
		setImageDrawable(null);

		// Clearing through setImageDrawable also marks the old drawable as no longer displayed.
		super.onDetachedFromWindow();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getDrawable();

		// Call super to set new Drawable
		super.setImageDrawable(drawable);

		// Notify new Drawable that it is being displayed
		notifyDrawable(drawable, true);

		// Notify old Drawable so it is no longer being displayed
		notifyDrawable(previousDrawable, false);
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		// Keep hold of previous Drawable
		final Drawable previousDrawable = getBackground();

		// Call super to set new Drawable
		super.setBackgroundDrawable(drawable);
		// Notify new Drawable that it is being displayed
		notifyDrawable(drawable, true);

		// Notify old Drawable so it is no longer being displayed
		notifyDrawable(previousDrawable, false);
	}

	/**
	 * Notifies the drawable that it's displaying state has changed.
	 * 
	 * @param drawable
	 * @param isDisplayed
	 */
	private static void notifyDrawable(Drawable drawable,
			final boolean isDisplayed) {
		// instanceof is false for null, so a missing drawable is ignored. Layers are walked
		// recursively, so nested LayerDrawables are reached too.
		if (drawable instanceof RecyclableDrawable) {
			((RecyclableDrawable) drawable).setDisplayed(isDisplayed);
		} else if (drawable instanceof LayerDrawable) {
			// Check all layers in LayerDrawable since it can
			// contain many RecyclingBitmapDrawables
			LayerDrawable layerDrawable = (LayerDrawable) drawable;

			for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}

	/**
	 * Ignores any exception thrown while drawing.
	 * 
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Only Exception is caught. Errors still propagate from drawing.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {

		}
	}

}
