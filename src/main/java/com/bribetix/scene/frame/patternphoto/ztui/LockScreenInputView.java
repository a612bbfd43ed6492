/*
 * An ImageView for one digit slot of a lock-screen code entry. When hasPut is false it draws the
 * output bitmap centred, tinted to fontColor by a colour matrix. When it is true it draws a filled
 * circle in fontColor. The constructor picks fontColor from the stored unlock style and builds the
 * tint, and setFontColor rebuilds it. The view measures at least as large as the bigger of its two
 * bitmaps, and both bitmaps are recycled on detach.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.database.SettingsStore;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

public class LockScreenInputView extends ImageView {
    private int measuredWidth;
    private int measuredHeight;
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap inputBitmap = null, outputBitmap = null;
    private Paint bitmapPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Context appContext;
    private SettingsStore settingsManager;
    private BasedPreferences settingsStore;
    /**
     * Static, so every instance shares one colour: each constructor and setFontColor call
     * overwrites it for all views. The 0xff555555 default stays only until one of them assigns a
     * value.
     */
    public static int fontColor = 0xff555555;

    private ColorMatrixColorFilter colorFilter;

    /**
     * Chooses what onDraw paints: the filled circle when true, the bitmap when false.
     */
    private boolean hasPut;

    public LockScreenInputView(Context context) {
        this(context, null);
    }

    public LockScreenInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
        appContext = context.getApplicationContext();
        settingsManager = SettingsStore.getInstance(appContext);
        settingsStore = new BasedPreferences(appContext);
        inputBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.input_number);
        outputBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.output_number);

        // The stored size is the larger of the two bitmaps in each dimension, for example 80x80
        // and 96x90 give 96x90.
        if (inputBitmap != null) {
            bitmapWidth = inputBitmap.getWidth();
            bitmapHeight = inputBitmap.getHeight();
        }
        if (outputBitmap != null) {
            bitmapWidth = bitmapWidth < outputBitmap.getWidth() ? outputBitmap.getWidth() : bitmapWidth;
            bitmapHeight = bitmapHeight < outputBitmap.getHeight() ? outputBitmap.getHeight() : bitmapHeight;
        }
        // Styles 2, 6 and 7 share the DIGIT_COLOR key, and styles 3, 5 and 8 each read their own
        // key, all defaulting to white. Any other style keeps the current static value.
        int mUnlockStyle = settingsManager.getInt("UNLOCK_STYLE");
        if (mUnlockStyle == 2 || mUnlockStyle == 6 || mUnlockStyle == 7) {
            fontColor = settingsStore.getInt("DIGIT_COLOR", appContext.getResources().getColor(android.R.color.white));
        } else {
            if (3 == mUnlockStyle) {
                fontColor = settingsStore.getInt("PICTURE_FONT_COLOR", appContext.getResources().getColor(android.R.color.white));
            } else if (5 == mUnlockStyle) {
                fontColor = settingsStore.getInt("LPICTURE_FONT_COLOR", appContext.getResources().getColor(android.R.color.white));
            } else if (8 == mUnlockStyle) {
                fontColor = settingsStore.getInt("CIRCLE_FONT_COLOR", appContext.getResources().getColor(android.R.color.white));
            }
        }
        updateColorFilter();
    }

    public void setmHasPut(boolean mHasPut) {
        // invalidate only schedules a redraw, so when called on the UI thread the next onDraw sees
        // the flag assigned below.
        this.invalidate();
        this.hasPut = mHasPut;
    }

    /**
     * Each scale animator runs for 250 ms, and the whole set starts after a 50 ms delay.
     */
    public void playPressAnimation() {
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(this, "scaleX", 1, 1.5f).setDuration(250);
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(this, "scaleY", 1, 1.5f).setDuration(250);
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(this, "scaleX", 1.5f, 1).setDuration(250);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(this, "scaleY", 1.5f, 1).setDuration(250);

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(scaleXIn, scaleYIn, scaleXOut, scaleYOut);
        animationSet.setStartDelay(50);
        animationSet.start();
    }

    public void setFontColor(int color) {
        fontColor = color;

        updateColorFilter();
        invalidate();
    }

    /**
     * Builds a diagonal colour matrix that scales each channel by fontColor's channel over the
     * reference 0xf0 (240), or over 255 for alpha. Offsets stay zero. With white, red scales by
     * 255/240 ≈ 1.0625, so a bitmap pixel of 0xf0f0f0 comes out exactly as fontColor.
     */
    private void updateColorFilter() {
        float[] src = new float[20];
        src[0] = (float) Color.red(fontColor) / Color.red(0xfff0f0f0);
        src[6] = (float) Color.green(fontColor) / Color.green(0xfff0f0f0);
        src[12] = (float) Color.blue(fontColor) / Color.blue(0xfff0f0f0);
        src[18] = (float) Color.alpha(fontColor) / Color.alpha(0xfff0f0f0);
        colorFilter = new ColorMatrixColorFilter(src);


        bitmapPaint.setColorFilter(colorFilter);
        // The circle drawn when hasPut is true uses the plain colour and no filter.
        circlePaint.setColor(fontColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dimension is first resolved against its spec, then raised to the bitmap size even
        // past an AT_MOST or EXACTLY limit. For example, EXACTLY 60 with a 96-pixel bitmap
        // measures 96.
        int desiredWidth = getSuggestedMinimumWidth();
        int desiredHeight = getSuggestedMinimumHeight();

        measuredWidth = measureDimension(widthMeasureSpec, desiredWidth);
        measuredHeight = measureDimension(heightMeasureSpec, desiredHeight);
        measuredWidth = Math.max(measuredWidth, bitmapWidth);
        measuredHeight = Math.max(measuredHeight, bitmapHeight);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * AT_MOST caps the desired size at the spec size, EXACTLY takes the spec size, and UNSPECIFIED
     * keeps the desired size.
     */
    private int measureDimension(int measureSpec, int desiredSize) {
        int result = desiredSize;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, desiredSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        return result;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (hasPut) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setAntiAlias(true);
                // Centre and radius are all taken from the width: a width of 96 gives a radius-48
                // circle centred at (48, 48).
                canvas.drawCircle(measuredWidth / 2f, measuredWidth / 2f, measuredWidth / 2f, circlePaint);

            } else {
                // Centres the bitmap by splitting the spare space, for example (100 - 96) / 2 = 2
                // pixels from the left.
                canvas.drawBitmap(outputBitmap, (measuredWidth - bitmapWidth) / 2f, (measuredHeight - bitmapHeight) / 2f, bitmapPaint);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmaps();
    }

    /**
     * Each bitmap is recycled and set to null, and the null checks make a repeated detach do
     * nothing.
     */
    private void recycleBitmaps() {
        if (inputBitmap != null) {
            inputBitmap.recycle();
            inputBitmap = null;
        }
        if (outputBitmap != null) {
            outputBitmap.recycle();
            outputBitmap = null;
        }
    }
}
