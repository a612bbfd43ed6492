/*
 * Shows a camera icon bitmap tinted with a color read from preferences and, once bindClick has
 * been called, asks CameraLauncher to open the camera when tapped. The constructor reads the
 * stored "CAMERA_COLOR", builds a color-matrix filter on the view's paint and decodes the default
 * icon. onMeasure then sizes the view to that bitmap, and onDraw paints it through the filter.
 * loadBitmap(false) swaps in the other drawable but does not itself invalidate the view or request
 * a new layout.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.CameraLauncher;

public class CameraImageView extends ImageView implements View.OnClickListener {
	private Context appContext;
	/**
	 * Static, so the color stored by the most recently constructed instance is the value every
	 * instance and any outside reader see.
	 */
	public static int cameraColor = 0xff555555;
	private BasedPreferences prefs;
	private Paint paint = new Paint();
	private ColorMatrixColorFilter colorFilter;
	private Bitmap bitmap = null;
	
	public CameraImageView(Context context) {
		this(context, null);
	}
	
	public CameraImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		appContext = context.getApplicationContext();
		prefs = new BasedPreferences(appContext);
		// Falls back to the plugin calendar color resource when no camera color has been saved.
		cameraColor = prefs.getInt("CAMERA_COLOR", appContext.getResources().getColor(R.color.plugin_calendar_color));
		updateColorFilter();
		
		// Decoded here so the first onMeasure can already use the icon's size.
		loadBitmap(true);
	}
	
	/**
	 * Clicks are handled only after this is called, because setClickable alone attaches no
	 * listener.
	 */
	public void bindClick() {
		setOnClickListener(this);
	}
	
	/**
	 * Scales each channel by the tint over the 240 reference, so an icon pixel of 240 becomes
	 * exactly the tint's value; with 0xff555555, red gets the factor 85/240 ≈ 0.354, and alpha
	 * stays 255/255 = 1.
	 */
	private void updateColorFilter() {
		int white = 0xfff0f0f0;
		float[] mat = new float[] { Color.red(cameraColor) * 1.f / Color.red(white), 0, 0, 0, 0, 
				    		   0, Color.green(cameraColor) * 1.f / Color.green(white), 0, 0, 0, 
						       0, 0, Color.blue(cameraColor) * 1.f / Color.blue(white), 0, 0,
					           0, 0, 0, Color.alpha(cameraColor) * 1.f / Color.alpha(white), 0};
		
		colorFilter = new ColorMatrixColorFilter(mat);
		paint.setColorFilter(colorFilter);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minw = getSuggestedMinimumWidth();
        int minh = getSuggestedMinimumHeight();

        int w = measureDimension(widthMeasureSpec, minw);
        int h = measureDimension(heightMeasureSpec, minh);
        // A loaded bitmap overrides whatever size the parent allowed, so the view takes the icon's
        // pixel size.
        if(null != bitmap) {
        	w = bitmap.getWidth();
        	h = bitmap.getHeight();
        } else {
        	// With no bitmap, the view falls back to a square of the smaller measured side.
        	w = h = Math.min(w, h);
        }
        setMeasuredDimension(w, h);
    }

    private int measureDimension(int measureSpec, int defaultSize) {
        int result;
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                // AT_MOST takes the smaller of the limit and the suggested minimum, e.g. a limit
                // of 300 with a minimum of 48 gives 48.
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
		try {
			// Draws the bitmap unscaled at the top-left; any exception from drawing, such as one
			// from a null or recycled bitmap, is swallowed.
			canvas.drawBitmap(bitmap, 0, 0, paint);
		} catch (Exception e) {
		}
    }
	
	public void recycleBitmap() {
		if(null != bitmap)
			bitmap.recycle();
	}

	@Override
	public void onClick(View v) {
        // The value 2 is passed through to CameraLauncher unchanged.
        CameraLauncher.broadcastOpenCamera(appContext, 2);
    }
	
    public void loadBitmap(boolean isDefaultSkin) {
		// Decode failures, including OutOfMemoryError, are caught and dropped, so the caller gets
		// no signal either way.
		try {
			// Frees the old bitmap's memory before the replacement is decoded.
			recycleBitmap();
			if(isDefaultSkin)
				bitmap = BitmapFactory.decodeResource(LockerApplication.getInstance().getResources(), R.drawable.btn_ic_camera);
			else
				bitmap = BitmapFactory.decodeResource(LockerApplication.getInstance().getResources(), R.drawable.edit_camera);
		} catch (Exception e) {
		} catch (OutOfMemoryError oom) {
		}
	}
}
