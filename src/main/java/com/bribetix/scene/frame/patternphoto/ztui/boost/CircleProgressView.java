/*
 * Draws a ring as two stroked arcs starting at the top (270°) and running clockwise: a full
 * background circle, then a white arc on top whose sweep is 360 - freeProgress + bounceProgress
 * degrees. Raising freeProgress shrinks the white arc, e.g. 180 leaves a half ring; each setter
 * redraws at once.
 */
package com.bribetix.scene.frame.patternphoto.ztui.boost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;

public class CircleProgressView extends View {

    private final RectF arcBounds = new RectF();
    private Paint progressPaint;
    private Paint backgroundPaint;
    private float strokeWidth;

    private final int maxAngle = 360;
    private final int startAngle = 270;

    // 空闲内存
    private int freeProgress = 0;
    // 回弹aim view进度
    private int bounceProgress = 0;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        // Both paints share stroke width and round caps so the white arc lies exactly over the
        // background ring.
        strokeWidth = getResources().getDimension(R.dimen.boost_progress_stroke_width);
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(context.getResources().getColor(R.color.boost_circle_progress_bg));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets by half the stroke plus 0.5 px so the stroke stays inside the view; with width
        // 200 and stroke 10 the bounds run from 5.5 to 194.5.
        arcBounds.left = strokeWidth / 2f + 0.5f;
        arcBounds.right = w - strokeWidth / 2f - 0.5f;
        arcBounds.top = strokeWidth / 2f + 0.5f;
        arcBounds.bottom = h - strokeWidth / 2f - 0.5f;
    }

    /**
     * Background first, then the progress arc, so the white arc is painted over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景圆圈样式
        canvas.drawArc(arcBounds, startAngle, maxAngle, false, backgroundPaint);
        // 进度条样式
        canvas.drawArc(arcBounds, startAngle, maxAngle - freeProgress + bounceProgress, false, progressPaint);
    }

    public void setFreeProgress(int freeProgress) {
        this.freeProgress = freeProgress;
        invalidate();
    }

    /**
     * Adds degrees back to the white arc on top of the freed amount, e.g. free 180 and bounce 30
     * give a 210° sweep.
     */
    public void setBounceProgress(int progress) {
        this.bounceProgress = progress;
        invalidate();
    }
}
