package com.bribetix.scene.frame.patternphoto.ztui.lockstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.util.SvgMaskLoader;

import java.io.File;

/**
 * One photo cut to a shape from an SVG mask file, size x size, with an optional border in the
 * text colour. The mask bitmap is what the editors save for the lock screen. Like
 * LockStyleLoverShapeView for a single photo; a missing photo shows picture_add.
 */
public class LockStyleShapeView extends View {
    private SvgMaskLoader shapeLoader;
    private Bitmap source;
    private Bitmap mask;
    private Path shapePath;
    private int size;
    private boolean showBorder;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public LockStyleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5 * getResources().getDisplayMetrics().density);
    }

    public void configure(String photoPath, String maskAsset, int size, int shapeIndex, boolean showBorder, int color, int alpha) {
        this.size = size;
        this.showBorder = showBorder;
        shapeLoader = new SvgMaskLoader(maskAsset);
        borderPaint.setColor(color);
        borderPaint.setAlpha(alpha);
        recycleAll();
        Bitmap bitmap = new File(photoPath).exists() ? BitmapFactory.decodeFile(photoPath)
                : BitmapFactory.decodeResource(getResources(), R.drawable.picture_add);
        source = BitmapScaler.scaleBitmap(bitmap, size, size);
        updateShape(shapeIndex);
        requestLayout();
    }

    public void updateShape(int shapeIndex) {
        shapePath = shapeLoader.buildPath(getContext(), shapeIndex, size, size);
        refreshMask();
    }

    public void setBorderColor(int color) {
        int alpha = borderPaint.getAlpha();
        borderPaint.setColor(color);
        borderPaint.setAlpha(alpha);
        refreshMask();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        refreshMask();
    }

    public void setBorderAlph(int alpha) {
        borderPaint.setAlpha(alpha);
        refreshMask();
    }

    /** Owned by the view; recycled when the mask is rebuilt and by recycleAll. */
    public Bitmap getMaskBitmap() {
        return mask;
    }

    private void refreshMask() {
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        if (source != null && shapePath != null && size > 0) {
            mask = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawPath(shapePath, fill);
            if (showBorder) {
                canvas.drawPath(shapePath, borderPaint);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask != null && !mask.isRecycled()) {
            canvas.drawBitmap(mask, 0, 0, paint);
        }
    }

    public void recycleAll() {
        if (source != null) {
            source.recycle();
            source = null;
        }
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
    }
}
