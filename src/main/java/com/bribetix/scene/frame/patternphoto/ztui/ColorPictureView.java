/*
 * Draws a drawable resource named in XML, tinted by a color-matrix filter. The constructor reads
 * the picture, pictureColor and colorKey attributes, falls back to a stored preference or to white
 * for the color, decodes the bitmap and builds the filter. setColor rebuilds the filter and
 * redraws. The bitmap is recycled on detach and decoded again on attach, while its width and
 * height, recorded once in the constructor, keep driving onMeasure.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

public class ColorPictureView extends View {
	private Bitmap bitmap;
	private Paint paint;
	private int bitmapWidth, bitmapHeight;
	private int color;
	private String colorKey;
	private BasedPreferences prefs;
	/**
	 * -1 marks a missing picture attribute, and both decode paths test for it.
	 */
	private int picId = -1;

	public ColorPictureView(Context context) {
		this(context, null);
	}

	public ColorPictureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPictureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		prefs = new BasedPreferences(context);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ColorPictureView, 0, 0);

		picId = a.getResourceId(R.styleable.ColorPictureView_picture, -1);
		// -1 stands for "unset", but as an int it equals opaque white 0xffffffff, so a white
		// attribute is treated the same as a missing one.
		color = a.getColor(R.styleable.ColorPictureView_pictureColor, -1);
		colorKey = a.getString(R.styleable.ColorPictureView_colorKey);
		if(null != colorKey) {
			if(color == -1) {
				// When a colorKey is given, the value saved under that key wins, defaulting to the
				// plugin calendar color resource.
				color = prefs.getInt(colorKey, context.getResources().getColor(R.color.plugin_calendar_color));
			}
		} else {
			if(color == -1)
				color = 0xffffffff;
		}
		
		// Released only once every attribute has been read.
		a.recycle();

		if (picId != -1) {
			bitmap = BitmapFactory.decodeResource(getResources(), picId);
		}

		if (bitmap != null) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		
		applyColorFilter();
	}
	
	public void setColor(int color) {
		this.color = color;
		applyColorFilter();
		invalidate();
	}
	
	private void applyColorFilter() {
		int white = 0xfff0f0f0;
		// Each channel is divided by the 240 reference, so a near-white picture pixel takes on the
		// chosen color; with red 120 the factor is 0.5, which maps a red of 240 to 120.
		float[] mat = new float[] { Color.red(color) * 1.f / Color.red(white), 0, 0, 0, 0, 
				    		   0, Color.green(color) * 1.f / Color.green(white), 0, 0, 0, 
						       0, 0, Color.blue(color) * 1.f / Color.blue(white), 0, 0,
					           0, 0, 0, Color.alpha(color) * 1.f / Color.alpha(white), 0};
		
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);
		paint.setColorFilter(filter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// Skips drawing while the bitmap is cleared or recycled between detach and the next
			// attach.
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, 0, 0, paint);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minw = getSuggestedMinimumWidth();
		int minh = getSuggestedMinimumHeight();

		int w = measureDimension(widthMeasureSpec, minw);
		int h = measureDimension(heightMeasureSpec, minh);

		// The view is never measured smaller than the recorded picture size, even under an EXACTLY
		// or AT_MOST spec.
		w = Math.max(w, bitmapWidth);
		h = Math.max(h, bitmapHeight);

		setMeasuredDimension(w, h);
	}

	private int measureDimension(int measureSpec, int defaultSize) {
		int result;
		int specSize = MeasureSpec.getSize(measureSpec);
		int specMode = MeasureSpec.getMode(measureSpec);

		switch (specMode) {
		case MeasureSpec.AT_MOST:
			result = Math.min(specSize, defaultSize);
			break;
		case MeasureSpec.UNSPECIFIED:
			result = defaultSize;
			break;
		case MeasureSpec.EXACTLY:
		default:
			result = specSize;
			break;
		}
		return result;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Decodes again only when onDetachedFromWindow has cleared the bitmap and a picture id
		// exists.
		if (bitmap == null && picId != -1) {
			bitmap = BitmapFactory.decodeResource(getResources(), picId);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bitmap is reloaded in onAttachedToWindow when the view is attached again.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			// Nulling the field is what lets onAttachedToWindow tell that a reload is needed.
			bitmap = null;
		}
	}

}
