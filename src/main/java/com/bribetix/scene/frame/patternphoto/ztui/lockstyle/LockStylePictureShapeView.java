package com.bribetix.scene.frame.patternphoto.ztui.lockstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SvgMaskLoader;

import java.io.File;
import java.util.HashMap;

/**
 * Editor preview of a picture lock: one picture a cell, cut to a shape of path/shape_path.txt,
 * with an optional border and digit. Style 4 (picture pattern) has cells "0".."8" in a 3x3 grid;
 * the keypads (3 pictures, 5 large pictures, 8 circle) have "1".."9" and "0". mPMap holds the
 * pictures, mMaskPMap the shaped ones that updateMasks saves where the lock screen reads them.
 */
public class LockStylePictureShapeView extends View {

    public interface OnDigitListener {
        void onPictureHit(String number);
    }

    private static final String[] PATTERN_LABELS = {"0", "1", "2", "3", "4", "5", "6", "7", "8"};
    private static final String[] KEYPAD_LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};

    private HashMap<String, Bitmap> mPMap = new HashMap<String, Bitmap>();
    private HashMap<String, Bitmap> mMaskPMap = new HashMap<String, Bitmap>();
    private boolean mIsPrepare;
    private OnDigitListener listener;
    private final SvgMaskLoader shapeLoader = new SvgMaskLoader("path/shape_path.txt");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int style;
    private int shape;
    private boolean showText;
    private boolean showBorder;
    private float pictureScale = 1f;
    private int cellSize;
    private String selected;

    public LockStylePictureShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the style and loads the pictures and their shaped copies. */
    public void applyStyle(int style, float scale, int shape, boolean showDigit, boolean showBorder, int color, int alpha, float pictureScale) {
        applyStyleQuiet(style, scale, shape, showDigit, showBorder, color, alpha, pictureScale);
        for (String label : labels()) {
            loadPicture(label);
        }
        mIsPrepare = true;
        invalidate();
    }

    /** Sets the style only; the pictures come from another view through the map setters. */
    public void applyStyleQuiet(int style, float scale, int shape, boolean showDigit, boolean showBorder, int color, int alpha, float pictureScale) {
        this.style = style;
        this.shape = shape;
        this.showText = showDigit;
        this.showBorder = showBorder;
        this.pictureScale = pictureScale;
        cellSize = (int) (getResources().getDisplayMetrics().widthPixels * scale / 3);
        textPaint.setTextSize(cellSize / 3f);
        setBorderColor(color, alpha);
        requestLayout();
    }

    private String[] labels() {
        return style == 4 ? PATTERN_LABELS : KEYPAD_LABELS;
    }

    private String picturePath(String label) {
        Context c = getContext();
        switch (style) {
            case 3: return LockerUtils.getPnInPath(c, label);
            case 4: return LockerUtils.getPpInPath(c, label);
            case 8: return LockerUtils.getCnInPath(c, label);
            default: return LockerUtils.getLnInPath(c, label);
        }
    }

    /** Picture pattern masks are numbered from 1 (cell "0" is ppin_mask_1), as the lock view reads them. */
    private String maskPath(String label) {
        Context c = getContext();
        switch (style) {
            case 3: return LockerUtils.getPnInMaskPath(c, label);
            case 4: return LockerUtils.getPpInMaskPath(c, String.valueOf(Integer.parseInt(label) + 1));
            case 8: return LockerUtils.getCnInMaskPath(c, label);
            default: return LockerUtils.getLnInMaskPath(c, label);
        }
    }

    private void loadPicture(String label) {
        String path = picturePath(label);
        Bitmap bitmap = new File(path).exists() ? BitmapFactory.decodeFile(path)
                : BitmapFactory.decodeResource(getResources(), R.drawable.picture_add);
        if (bitmap != null && cellSize > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, cellSize, cellSize, true);
        }
        mPMap.put(label, bitmap);
        buildMask(label);
    }

    private void buildMask(String label) {
        Bitmap source = mPMap.get(label);
        if (source == null || source.isRecycled() || cellSize <= 0) {
            return;
        }
        Bitmap mask = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Path path = shapeLoader.buildPath(getContext(), shape, cellSize, cellSize);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawPath(path, fill);
        if (showBorder) {
            canvas.drawPath(path, borderPaint);
        }
        mMaskPMap.put(label, mask);
    }

    private void rebuildMasks() {
        for (String label : labels()) {
            buildMask(label);
        }
        invalidate();
    }

    private void setBorderColor(int color, int alpha) {
        borderPaint.setColor(color);
        borderPaint.setAlpha(alpha);
        textPaint.setColor(color);
    }

    /** Reloads one cell's picture after it was cropped. */
    public void refreshPicture(String label) {
        loadPicture(label);
        invalidate();
    }

    public void refreshShape(int shape) {
        this.shape = shape;
        rebuildMasks();
    }

    public void setColorAndRefresh(int color) {
        setBorderColor(color, borderPaint.getAlpha());
        rebuildMasks();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        rebuildMasks();
    }

    public void setBorderAlph(int alpha) {
        borderPaint.setAlpha(alpha);
        rebuildMasks();
    }

    public void setScale(float pictureScale) {
        this.pictureScale = pictureScale;
        invalidate();
    }

    /** Writes the shaped pictures where the lock screen reads them. */
    public void updateMasks() {
        for (String label : labels()) {
            Bitmap mask = mMaskPMap.get(label);
            if (mask != null && !mask.isRecycled()) {
                LockerUtils.saveBitmapPng(maskPath(label), mask);
            }
        }
    }

    public HashMap<String, Bitmap> getmPMap() {
        return mPMap;
    }

    public void setmPMap(HashMap<String, Bitmap> map) {
        mPMap = map;
    }

    public HashMap<String, Bitmap> getmMaskPMap() {
        return mMaskPMap;
    }

    public void setmMaskPMap(HashMap<String, Bitmap> map) {
        mMaskPMap = map;
    }

    public void setmIsPrepare(boolean prepared) {
        mIsPrepare = prepared;
    }

    public void setOnLDigitListener(OnDigitListener listener) {
        this.listener = listener;
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    /** Recycles the pictures; views that share the maps share this. */
    public void releaseAll() {
        for (Bitmap b : mPMap.values()) {
            if (b != null) b.recycle();
        }
        for (Bitmap b : mMaskPMap.values()) {
            if (b != null) b.recycle();
        }
        mPMap.clear();
        mMaskPMap.clear();
        mIsPrepare = false;
    }

    private Rect cellRect(int index) {
        String[] labels = labels();
        // The keypad's "0" sits in the middle of the fourth row.
        int row = index / 3, column = labels.length == 10 && index == 9 ? 1 : index % 3;
        return new Rect(column * cellSize, row * cellSize, (column + 1) * cellSize, (row + 1) * cellSize);
    }

    private String hit(float x, float y) {
        String[] labels = labels();
        for (int i = 0; i < labels.length; i++) {
            if (cellRect(i).contains((int) x, (int) y)) {
                return labels[i];
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selected = hit(event.getX(), event.getY());
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            String label = hit(event.getX(), event.getY());
            if (label != null && label.equals(selected) && listener != null) {
                listener.onPictureHit(label);
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(3 * cellSize, (labels().length + 2) / 3 * cellSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mIsPrepare) {
            return;
        }
        String[] labels = labels();
        for (int i = 0; i < labels.length; i++) {
            Rect cell = cellRect(i);
            Bitmap mask = mMaskPMap.get(labels[i]);
            if (mask != null && !mask.isRecycled()) {
                int inset = (int) (cellSize * (1 - Math.min(1f, 0.8f * pictureScale)) / 2);
                Rect dst = new Rect(cell);
                dst.inset(inset, inset);
                paint.setAlpha(labels[i].equals(selected) ? 128 : 255);
                canvas.drawBitmap(mask, null, dst, paint);
            }
            if (showText) {
                canvas.drawText(labels[i], cell.exactCenterX(), cell.exactCenterY() + textPaint.getTextSize() / 3, textPaint);
            }
        }
    }
}
