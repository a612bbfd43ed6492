/*
 * Draws a fixed three-by-three preview of lock-pattern dots. Every cell shows the normal bitmap
 * except the centre, which shows the pressed bitmap. Callers fill the two bitmaps through
 * loadStyleBitmaps or loadPhotoBitmaps, and each of these first recycles the previous pair.
 * onMeasure sizes the view from the shared ScreenConfig gap, and onDraw fits each bitmap into its
 * cell. saveBitmaps writes the current pair back to disk as PNG files.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.activity.password.pattern.PatternConfig;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

public class LockPatternDemo extends View {
    private Context context;
    private Paint paint = new Paint();
    private ScreenConfig config;
    private float cellWidth;
    private float cellHeight;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    /**
     * Extra factor applied after the fit-to-cell shrink; loadPhotoBitmaps sets it, while
     * loadStyleBitmaps keeps whatever value was set last.
     */
    private float scale = 1.0f;
    private final Matrix matrix = new Matrix();

    public LockPatternDemo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        config = ScreenConfig.getInstance();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    public void loadStyleBitmaps() {
        try {
            recycleBitmaps();
            // Any exception here is swallowed, so one or both bitmaps can stay null; drawCell then
            // skips every cell that uses a null bitmap.
            normalBitmap = LockerUtils.decodePatternBitmap(
                            LockStyleConfig.getInstance(context.getApplicationContext()).lockPatternSource,
                            LockerUtils.getPtInNormalPath(context),
                            LockerUtils.getPtNormalPath(context));
            pressedBitmap = LockerUtils.decodePatternBitmap(
                            LockStyleConfig.getInstance(context.getApplicationContext()).lockPatternSource,
                            LockerUtils.getPtInPressedPath(context),
                            LockerUtils.getPtPressedPath(context));
        } catch (Exception e) {
        }
    }

    public void loadPhotoBitmaps(PatternConfig mConfig) {
        try {
            recycleBitmaps();
            // Resource type 1001 decodes bundled resources at scale 1. Any other type decodes the
            // two online file paths and scales by half the screen density, so density 3.0 gives
            // 1.5.
            if (mConfig.getResourceType() == 1001) {
                normalBitmap = BitmapFactory.decodeResource(getResources(),
                        mConfig.getNormalResource());
                pressedBitmap = BitmapFactory.decodeResource(getResources(),
                        mConfig.getPressedResource());
                scale = 1f;
            } else {
                normalBitmap = BitmapFactory.decodeFile(mConfig
                        .getOnlineNormal());
                pressedBitmap = BitmapFactory.decodeFile(mConfig
                        .getOnlinePressed());
                scale = config.screenDensity / 2.0f;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes only from config.innerGap and ignores both measure specs. The int cast
        // applies before multiplying, so a gap of 90.6 gives a 270 by 270 view.
        cellHeight = cellWidth = config.innerGap;
        setMeasuredDimension((int) cellWidth * 3, (int) cellHeight * 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = this.cellWidth;
        float cellHeight = this.cellHeight;
        int offsetY = getPaddingTop();
        int offsetX = getPaddingLeft();
        // Rows step by cellHeight and columns by cellWidth from the padding origin, and only row
        // 1, column 1 is drawn pressed.
        for (int i = 0; i < 3; ++i) {
            float topY = i * cellHeight + offsetY;
            for (int j = 0; j < 3; ++j) {
                float leftX = offsetX + j * cellWidth;
                if (i == 1 && j == 1) {
                    drawCell(canvas, (int) leftX, (int) topY, true);
                } else {
                    drawCell(canvas, (int) leftX, (int) topY, false);
                }
            }
        }
    }

    private void drawCell(Canvas canvas, int left, int top, boolean isPressed) {
        try {
            Bitmap bitmap;
            // If the chosen bitmap is null, getWidth throws and the catch below silently skips the
            // cell.
            if (isPressed) {
                bitmap = pressedBitmap;
            } else {
                bitmap = normalBitmap;
            }
            // 原来大小
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // The offsets put the bitmap's centre on the cell's centre. The min shrinks a bitmap
            // larger than the cell but never enlarges a smaller one, and scale multiplies the
            // result. Example: a 100-pixel cell, a 200-pixel bitmap and scale 1 give offset -50
            // and factor 0.5, so the image exactly fills the cell.
            int offsetX = (int) ((cellWidth - bitmapWidth) / 2.0f);
            int offsetY = (int) ((cellHeight - bitmapHeight) / 2.0f);
            float scaleX = Math.min(cellWidth / bitmapWidth, 1.0f) * scale;
            float scaleY = Math.min(cellHeight / bitmapHeight, 1.0f) * scale;
            // Pre-operations apply to bitmap points in reverse order: move the bitmap's centre to
            // the origin, scale, move it back, then translate into the cell. This keeps the
            // scaling centred.
            matrix.setTranslate(offsetX + left, top + offsetY);
            matrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
            matrix.preScale(scaleX, scaleY);
            matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
        } catch (Exception e) {
        }
    }

    /**
     * A field is reset to null only when this call is the one that recycles it.
     */
    public void recycleBitmaps() {
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
            normalBitmap = null;
        }
        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
            pressedBitmap.recycle();
            pressedBitmap = null;
        }
    }

    /**
     * Writes to the getPtIn paths, the same paths loadStyleBitmaps passes first to
     * decodePatternBitmap. Null or recycled bitmaps are skipped.
     */
    public void saveBitmaps() {
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            LockerUtils.saveBitmapPng(
                    LockerUtils.getPtInNormalPath(context), normalBitmap);
        }
        if (pressedBitmap != null && !pressedBitmap.isRecycled()) {
            LockerUtils.saveBitmapPng(
                    LockerUtils.getPtInPressedPath(context), pressedBitmap);
        }
    }
}
