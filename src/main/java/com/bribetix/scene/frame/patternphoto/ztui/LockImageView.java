/*
 * Sizes itself to its bitmap field and draws only that bitmap at the top-left, using the paint
 * field.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LockImageView extends ImageView {

    private Bitmap bitmap;

    private boolean hasPut;

    /**
     * invalidate only schedules a redraw, so the flag set right after it is in place when drawing
     * happens.
     */
    public void setmHasPut(boolean mHasPut) {
        invalidate();
        this.hasPut = mHasPut;
    }

    public LockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int minWidth = getSuggestedMinimumWidth();
        final int minHeight = getSuggestedMinimumHeight();
        int width, height;

        width = measureSize(widthMeasureSpec, minWidth);
        height = measureSize(heightMeasureSpec, minHeight);

        int min = Math.min(width, height);

        setMeasuredDimension(bitmap.getWidth(),
                bitmap.getHeight());

    }

    /**
     * AT_MOST takes the smaller of the limit and the content size, UNSPECIFIED the content size,
     * EXACTLY or any other mode the spec size; AT_MOST 500 with content 100 gives 100.
     */
    private int measureSize(int testSpec, int contentSize) {
        int result = 0;
        int specSize = MeasureSpec.getSize(testSpec);
        int specMode = MeasureSpec.getMode(testSpec);
        switch (specMode) {
            case MeasureSpec.AT_MOST:
                result = Math.min(specSize, contentSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                result = contentSize;
                break;
            case MeasureSpec.EXACTLY:
            default:
                result = specSize;
                break;
        }
        return result;
    }

    static public int defaultColor = 0xFF555555;

    static public float defaultSize = 20f;

    private Paint paint;

    /**
     * super.onDraw is skipped, so the ImageView's own drawable is not painted.
     */
    @Override
    public void onDraw(Canvas canvas) {
        //这是根据图片所在最原始的位置绘制的，Matrix在这里不生效
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }
}
