package com.bribetix.scene.frame.patternphoto.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for the crop screens: the bitmap is fitted into the view (base matrix, at most 3x
 * up), and zoom and pan are kept apart in a second matrix. Serves both crop image views.
 */
public abstract class ImageViewTouchBase extends ImageView {

    /** The bitmap shown; getBitmap() is null while none is. */
    public static class DisplayedBitmap {
        private Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    protected final DisplayedBitmap displayedBitmap = new DisplayedBitmap();
    private Runnable onLayoutRunnable;
    private float maxZoom = 1f;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        }
        if (displayedBitmap.bitmap != null) {
            fitBaseMatrix(displayedBitmap.bitmap);
            setImageMatrix(getUnrotatedMatrix());
        }
    }

    /** Shows bitmap fitted to the view; before the first layout it waits for it. */
    public void setDisplayedBitmap(final Bitmap bitmap, final boolean resetSupp) {
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setDisplayedBitmap(bitmap, resetSupp);
                }
            };
            return;
        }
        if (bitmap != null) {
            fitBaseMatrix(bitmap);
        } else {
            baseMatrix.reset();
        }
        super.setImageBitmap(bitmap);
        displayedBitmap.bitmap = bitmap;
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getUnrotatedMatrix());
        maxZoom = bitmap == null ? 1f : Math.max(1f, Math.max((float) bitmap.getWidth() / getWidth(), (float) bitmap.getHeight() / getHeight()) * 4);
    }

    public void clear() {
        setDisplayedBitmap(null, true);
    }

    private void fitBaseMatrix(Bitmap bitmap) {
        float w = getWidth(), h = getHeight();
        float scale = Math.min(Math.min(w / bitmap.getWidth(), 3f), Math.min(h / bitmap.getHeight(), 3f));
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
    }

    protected Matrix getUnrotatedMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    protected float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Pans so the image is centred where smaller than the view, and fills it where larger. */
    protected void center() {
        Bitmap bitmap = displayedBitmap.bitmap;
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getUnrotatedMatrix().mapRect(rect);
        float deltaX = 0, deltaY = 0;
        int w = getWidth(), h = getHeight();
        if (rect.height() < h) {
            deltaY = (h - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < h) {
            deltaY = h - rect.bottom;
        }
        if (rect.width() < w) {
            deltaX = (w - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < w) {
            deltaX = w - rect.right;
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getUnrotatedMatrix());
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        scale = Math.min(scale, maxZoom);
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getUnrotatedMatrix());
        center();
    }

    /** Zooms at once; durationMs is not animated. */
    protected void zoomTo(float scale, float centerX, float centerY, float durationMs) {
        zoomTo(scale, centerX, centerY);
    }

    protected void postTranslate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
    }

    protected void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getUnrotatedMatrix());
    }
}
