/*
 * Square image view that draws its bitmap scaled to fit the measured side. onMeasure records that
 * side in viewSize, which onDraw divides by bitmapSize to pick a uniform scale capped at 1, so a
 * bitmap is shrunk but never enlarged. Nothing is drawn while the bitmap field is null.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DigitShapeImageView extends ImageView {
	/**
	 * Public and static, so one value is shared by every instance.
	 */
	public static int defaultColor = 0xff555555;
	
	private Paint paint = new Paint();
	private Bitmap bitmap;
	private float viewSize;
	private float bitmapSize;
	private Matrix matrix = new Matrix();
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minw = getSuggestedMinimumWidth();
        int minh = getSuggestedMinimumHeight();

        int w = measureDimension(widthMeasureSpec, minw);
        int h = measureDimension(heightMeasureSpec, minh);
        // Both sides take the smaller measured size, and viewSize keeps it for onDraw.
        w = h = Math.min(w, h);
        viewSize = w;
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
                // Keep the suggested minimum
                result = defaultSize;
                break;
            case MeasureSpec.EXACTLY:
                // Fall through
            default:
                // Use size
                result = specSize;
                break;
        }
        return result;
    }

	@Override
	public void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		// For a 200 px view and a 400 px bitmap the scale is 0.5; a 100 px bitmap stays at 1.
		float scale = Math.min(viewSize * 1.f / bitmapSize, 1.f);
		// Reset first so earlier scales do not pile up on the reused matrix.
		matrix.reset();
		matrix.preScale(scale, scale);
		canvas.drawBitmap(bitmap, matrix, paint);
    }

	public DigitShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
