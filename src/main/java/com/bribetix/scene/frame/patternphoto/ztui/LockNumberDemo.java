/*
 * Draws a numeric keypad of four rows by three keys (digits 1 to 9, then 0 and a clear key on the
 * last row) as a custom View, and reports key presses to a DigitListener. onMeasure sizes square
 * cells from the shared ScreenConfig column width and the scale. onDraw paints tinted key bitmaps
 * with centered labels. Touch handling maps points to cached Cell objects, fires onDigit on a
 * press or on sliding onto a new key, and calls enableLockerService when the finger lifts.
 * setMyView fills the label table that drawing and touch code read, so it must run before the
 * first draw.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;

public class LockNumberDemo extends View {
    /**
     * digitColor and digitFontSize are static, so each constructor call and setDigitColor
     * overwrite the value seen by every instance.
     */
    public static int digitColor = 0xff555555;
    public static float digitFontSize = 30;
    public int viewHeight;
    private static final int COUNT_ROW = 3;
    private static final int COUNT_COLUMN = 3;
    private static final int COUNT_ROW_DIGITS = 4;
    private static final int COUNT_COLUMN_DIGITS = 3;
    private LockStyleConfig lockStyle;
    private int styleIndex = 0;

    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private Context appContext;
    private final Matrix matrix;
    private Bitmap cancelBitmap;
    private Paint bitmapPaint;
    private Paint textPaint;
    private float textBaseline;
    private float textOffsetY;
    private DigitListener digitListener;
    /**
     * Indexed [row][column] as four rows of three keys and filled by fillLabels; row 3 column 0
     * stays null because that slot has no key.
     */
    private String[][] labels = new String[COUNT_COLUMN + 1][COUNT_ROW];
    private float cellWidth;
    private float cellHeight;
    /**
     * lastCell is the key most recently registered during a gesture, so a slide fires only on
     * entering a different key; activeCell is the key drawn pressed.
     */
    private Cell lastCell;
    private Cell activeCell;
    private Point[] keyPoints = new Point[3 * 3 + 2];
    private boolean touchEnabled = true;
    /**
     * Fraction of each cell's width and height that accepts touches; the border left around each
     * key is a dead zone.
     */
    private float cellScale = 0.6f;
    private float scale = 1.0f;
    private boolean vibrateFeedback = false;
    /**
     * Digits counted in the current entry, kept between 0 and COUNT_ROW_DIGITS.
     */
    private int digitCount = 0;
    private ColorMatrixColorFilter colorFilter;
    private ScreenConfig layoutConfig;
    public interface DigitListener {
        public void onDigit(String digit);
        public void enableLockerService();
    }

    public LockNumberDemo(Context context) {
        this(context, null);
    }

    public LockNumberDemo(Context context, AttributeSet attrs) {
        super(context, attrs);

        appContext = context.getApplicationContext();
        layoutConfig = ScreenConfig.getInstance();

        lockStyle = LockStyleConfig.getInstance(context.getApplicationContext());
        vibrateFeedback = new SettingsStore(appContext).getBoolean("VIBRATE_FEEDBACK", false);
        styleIndex = lockStyle.digitShapeResId;
        setClickable(true);
        bitmapPaint = new Paint();
        matrix = new Matrix();
        cancelBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);
        digitFontSize = appContext.getResources().getDimension(R.dimen.digit_font_size);
        digitColor = lockStyle.digitColor;


        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(digitFontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(context.getResources().getColor(android.R.color.white));

        final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // ascent is negative, so this is the offset from a cell's vertical center down to the
        // baseline that centers the glyphs; e.g. ascent -28 and bottom 8 give (8 + 28) / 2 - 8 =
        // 10 pixels below center.
        textBaseline = (fontMetrics.bottom - fontMetrics.ascent) / 2 - fontMetrics.bottom;
    }

    /**
     * fillLabels runs first because onDraw and the touch code index labels; scale is stored before
     * resizing the text and also feeds the cell size in onMeasure.
     */
    public void setMyView(float mScale) {
        fillLabels();
        applyStyle(styleIndex);
        updateColorFilter();
        this.scale = mScale;
        textPaint.setTextSize(digitFontSize * scale);
        invalidate();


    }


    // Tints the key bitmaps by the digit color relative to their light grey base color.
    private void updateColorFilter() {
        // Each channel of digitColor is divided by the base channel (240 for red, green and blue,
        // 255 for alpha) and placed on the diagonal of the 4x5 color matrix, so a base-colored
        // pixel comes out as digitColor. For the default 0xff555555, red becomes 85 / 240 ≈ 0.35
        // and alpha 1.0.
        float colorR = ((float) Color.red(digitColor)
                / (float) Color.red(0xfff0f0f0));
        float colorG = ((float) Color.green(digitColor)
                / (float) Color.green(0xfff0f0f0));
        float colorB = ((float) Color.blue(digitColor)
                / (float) Color.blue(0xfff0f0f0));
        float colorA = ((float) Color.alpha(digitColor)
                / (float) Color.alpha(0xfff0f0f0));
        float[] array = new float[20];
        array[0] = colorR;
        array[6] = colorG;
        array[12] = colorB;
        array[18] = colorA;
        colorFilter = new ColorMatrixColorFilter(array);
        bitmapPaint.setColorFilter(colorFilter);
    }

    public void setDigitColor(int color) {
        digitColor = color;
        updateColorFilter();
        invalidate();
    }

    /**
     * The old bitmaps are recycled before the new style's pair is loaded; the switch then shifts
     * textOffsetY per key shape so labels sit centered within that shape.
     */
    public void applyStyle(int style) {

        recycleBitmaps();
        normalBitmap = LockerUtils.loadWallpaperThumb(appContext.getResources(), style);
        pressedBitmap = LockerUtils.loadWallpaperPreview(appContext.getResources(), style);
        switch (lockStyle.digitShapeResId) {
            case 5:
            case 10:
            case 2:
                textOffsetY = 6 + textBaseline;
                break;
            case 0:
                textOffsetY = -2 + textBaseline;
                break;
            default:
                textOffsetY = 2 + textBaseline;

        }
        invalidate();
    }


    public void setOnDigitListener(DigitListener listener) {
        this.digitListener = listener;
    }

    /**
     * Cancel lowers the count but not below zero; any other key raises it, capped at
     * COUNT_ROW_DIGITS. The listener receives the raw label, "Cancel" included, so deletion is up
     * to the listener.
     */
    private void notifyDigitSelected() {
        if ("Cancel".equals(labels[activeCell.row][activeCell.column])) {
            digitCount = (digitCount > 0) ? digitCount - 1 : 0;
        } else {
            digitCount = (digitCount < COUNT_ROW_DIGITS) ? digitCount + 1 : COUNT_ROW_DIGITS;
        }
        if (digitListener != null)
            digitListener.onDigit(labels[activeCell.row][activeCell.column]);
    }

    private void onInputComplete() {
        // Runs on every finger lift: once four digits are counted, the modulo resets the count to
        // 0 for the next entry, while a partial count of 1 to 3 is kept.
        digitCount %= COUNT_ROW_DIGITS;
        if (digitListener != null)
            digitListener.enableLockerService();
    }

    public void clearPressed() {
        activeCell = null;
        invalidate();
    }


    private void fillLabels() {
        int temp = 0;
        for (int i = 0; i < COUNT_ROW; i++) {

            for (int j = 0; j < COUNT_COLUMN; j++) {
                temp = i * 3 + j + 1;
                labels[i][j] = String.valueOf(temp);
            }

        }

        // Row 3 holds only "0" in the middle and the clear key on the right; the left slot stays
        // null and findCell rejects it.
        labels[3][1] = "0";
        labels[3][2] = "Cancel";

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Cells are square and somewhat smaller than the layout column; e.g. columnWidth 110 at
        // scale 1 on a dense screen gives 100, so the view measures 300 by 400. The float is
        // truncated before multiplying by the count.
        if (layoutConfig.screenDensity >= 2.0f) {
            cellWidth = (layoutConfig.columnWidth * scale) / 1.1f;
            cellHeight = cellWidth / 1f;
        } else {
            cellWidth = (layoutConfig.columnWidth * scale) / 1.2f;
            cellHeight = cellWidth / 1f;
        }
        int width = (int) cellWidth * COUNT_COLUMN;
        int height = (int) cellHeight * COUNT_ROW_DIGITS;
        viewHeight = height;
        setMeasuredDimension(width, height);
        // keyPoints receives one point for each index 0 to 10 from
        // LockerUtils.getDiagonalCellPoint.
        for (int i = 0; i <= 3 * 3 + 1; i++) {
            keyPoints[i] = LockerUtils.getDiagonalCellPoint(i, width, height, (int) cellWidth,
                    (int) cellHeight);
        }
    }

    private Cell pressCellAt(float x, float y) {
        final Cell cell = findCell(x, y);
        if (cell != null) {
            activeCell = cell;
            return cell;
        }
        return null;
    }

    private Cell findCell(float x, float y) {
        int rowHit = rowAt(y);
        // Rows outside 0-3 and the empty bottom-left slot return null, so no Cell is produced for
        // a spot without a key.
        if (rowHit < 0 || rowHit > 3) {

            return null;
        }
        int columnHit = columnAt(x);
        if (columnHit < 0 || columnHit > 2 || (rowHit == 3 && columnHit == 0)) {
            return null;
        }

        return Cell.of(rowHit, columnHit);
    }

    private int rowAt(float y) {
        // Only the middle cellScale band of each row accepts touches; with cellHeight 100 and no
        // padding, row 0 hits for y from 20 to 80, row 1 from 120 to 180, and y = 90 returns -1.
        float scaledHeight = cellHeight * cellScale;
        final float topY = (cellHeight - scaledHeight) / 2 + getPaddingTop();
        for (int i = 0; i < COUNT_ROW_DIGITS; i++) {
            final float elementY = topY + i * cellHeight;
            if (y >= elementY && y <= elementY + scaledHeight) {
                return i;
            }
        }
        return -1;
    }

    private int columnAt(float x) {
        // Same centered hit band as rowAt, applied along x.
        final float scaledWidth = cellWidth * cellScale;
        final float leftX = (cellWidth - scaledWidth) / 2 + getPaddingLeft();
        for (int i = 0; i < COUNT_ROW_DIGITS; i++) {
            final float elementX = leftX + i * cellWidth;
            if (x >= elementX && x <= elementX + scaledWidth) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass through while input is switched off.
        if (!touchEnabled || !isEnabled()) {
            return false;
        }

        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                handled = true;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both clear the highlight and complete the input, so an aborted
                // gesture also resets a full count.
                releaseTouch();
                handled = true;
                break;
        }

        return handled;
    }

    private void releaseTouch() {
        clearPressed();
        onInputComplete();
    }


    private void onTouchDown(MotionEvent event) {
        // The previous highlight is cleared first, so a tap on a gap between keys leaves nothing
        // drawn pressed.
        clearPressed();
        final Cell cell = pressCellAt(event.getX(), event.getY());
        if (cell != null) {
            lastCell = cell;

            final float centerX = centerX(cell.column);
            final float centerY = centerY(cell.row);
            float size = cellWidth / 2;
            float size1 = cellHeight / 2;
            // Only the pressed key's area is redrawn: one cell-sized rectangle around its center.
            invalidate((int) (centerX - size), (int) (centerY - size1),
                    (int) (centerX + size), (int) (centerY + size1));
            notifyDigitSelected();
            if (vibrateFeedback)
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void onTouchMove(MotionEvent event) {
        final Cell cell = pressCellAt(event.getX(), event.getY());
        // Sliding adds digits only while fewer than four are counted; pressCellAt above still
        // moves the highlight past that point.
        if (digitCount < COUNT_ROW_DIGITS) {
            // A move fires only when entering a key other than lastCell, so holding a finger on
            // one key counts it once.
            if (cell != null && (lastCell == null || (lastCell.row != cell.row || lastCell.column != cell.column))) {

                // With no previous key, lastX and lastY stay 0, so the redraw rectangle stretches
                // from the top-left corner to the new key.
                float lastX = 0;
                float lastY = 0;
                if (lastCell != null) {
                    lastX = centerX(lastCell.column);
                    lastY = centerY(lastCell.row);
                }
                // lastCell advances even onto the clear key, so leaving it and re-entering a digit
                // key is still detected.
                lastCell = cell;
                // Sliding onto the cancel key does not delete a digit
                if (!labels[cell.row][cell.column].equals("Cancel")) {
                    final float centerX = centerX(cell.column);
                    final float centerY = centerY(cell.row);
                    float size = cellWidth / 2;
                    float size1 = cellHeight / 2;
                    // The redraw rectangle spans both the old and the new key, so the old
                    // highlight is erased too.
                    invalidate((int) (Math.min(lastX, centerX) - size),
                            (int) (Math.min(lastY, centerY) - size1),
                            (int) (Math.max(lastX, centerX) + size),
                            (int) (Math.max(lastY, centerY) + size1));


                    notifyDigitSelected();
                    if (vibrateFeedback)
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                        | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            }
        }

    }

    /**
     * Pixel center of a column measured from the left padding; e.g. column 2 with cellWidth 100
     * and no padding gives 250.
     */
    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        final float cellWidth = this.cellWidth;
        final float cellHeight = this.cellHeight;
        final int paddingTop = getPaddingTop();
        final int paddingLeft = getPaddingLeft();

        // Rows 0-2 are drawn here, then the 0 key and the clear key on row 3 separately, since the
        // bottom-left slot has no key.
        for (int i = 0; i < COUNT_ROW; i++) {
            final float topY = paddingTop + i * cellHeight;
            for (int j = 0; j < COUNT_COLUMN; j++) {
                final float leftX = paddingLeft + j * cellWidth;
                if (activeCell != null) {
                    if ((activeCell.row == i && activeCell.column == j)) {
                        drawKeyBitmap(canvas, (int) leftX, (int) topY, true);
                    } else {
                        drawKeyBitmap(canvas, (int) leftX, (int) topY, false);
                    }
                } else
                    drawKeyBitmap(canvas, (int) leftX, (int) topY, false);

            }
        }


        float topY = paddingTop + 3 * cellHeight;
        float leftX = paddingLeft + 1 * cellWidth;
        if (activeCell != null && (activeCell.row == 3 && activeCell.column == 1)) {
            drawKeyBitmap(canvas, (int) leftX, (int) topY, true);
        } else {
            drawKeyBitmap(canvas, (int) leftX, (int) topY, false);
        }

        topY = paddingTop + 3 * cellHeight;
        leftX = paddingLeft + 2 * cellWidth;
        if (activeCell != null && (activeCell.row == 3 && activeCell.column == 2)) {
            // The clear key uses its own bitmap and gets no text label.
            drawCancelKey(canvas, (int) leftX, (int) topY, true);
        } else {
            drawCancelKey(canvas, (int) leftX, (int) topY, false);
        }


        // The indices are swapped relative to the grid loop above: i picks the column and j the
        // row, matching labels[j][i].
        for (int i = 0; i < COUNT_ROW; i++) {
            for (int j = 0; j < COUNT_COLUMN; j++) {
                final float x = centerX(i);
                final float y = centerY(j);
                final float textY = y + textOffsetY;
                canvas.drawText(labels[j][i], x, textY, textPaint);
            }

        }
        final float x = centerX(1);
        final float y = centerY(3);
        final float textY = y + textOffsetY;
        canvas.drawText(labels[3][1], x, textY, textPaint);

    }

    private void drawKeyBitmap(Canvas canvas, int leftX, int topY, boolean pressed) {
        final Bitmap bitmap;
        if (pressed) {
            // A missing or recycled bitmap, e.g. after recycleBitmaps, is reloaded here for
            // styleIndex before drawing.
            if (pressedBitmap == null || (pressedBitmap != null && pressedBitmap.isRecycled())) {
                pressedBitmap = LockerUtils.loadWallpaperPreview(appContext.getResources(), styleIndex);
            }
            bitmap = pressedBitmap;
        } else {
            if (normalBitmap == null || (normalBitmap != null && normalBitmap.isRecycled())) {
                normalBitmap = LockerUtils.loadWallpaperThumb(appContext.getResources(), styleIndex);
            }
            bitmap = normalBitmap;
        }

        if (bitmap != null) {
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();
            final float width = cellWidth;
            final float height = cellHeight;
            // The bitmap is shrunk to fit the cell, never enlarged, then reduced to 80%; e.g. a
            // 150-pixel bitmap in a 100-pixel cell gets 100 / 150 × 0.8 ≈ 0.53.
            final float sx = Math.min(cellWidth / (float) bitmapWidth, 1.0f) * 0.8f;
            final float sy = Math.min(cellHeight / (float) bitmapHeight, 1.0f) * 0.8f;
            final int dx = leftX + (int) ((width - bitmapWidth) / 2.0f);
            final int dy = topY + (int) ((height - bitmapHeight) / 2.0f);
            // The matrix steps apply in reverse of call order: move the bitmap's center to the
            // origin, scale, move back, then shift by dx, dy, which puts that center at the cell's
            // center; e.g. leftX 0, a 100-pixel cell and a 150-pixel bitmap give dx -25 and a
            // center at 50.
            matrix.setTranslate(dx, dy);
            matrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
            matrix.preScale(sx, sy);
            matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
            // Key bitmaps draw at alpha 150 whether pressed or not; the pressed look comes from
            // the other bitmap.
            bitmapPaint.setAlpha(200-50);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
    }


    private void drawCancelKey(Canvas canvas, int leftX, int topY, boolean pressed) {
        if (pressed) {
            // The pressed clear key draws fainter (alpha 100) than the idle one (150); alpha is
            // restored to 255 at the end because bitmapPaint is shared.
            bitmapPaint.setAlpha(255 - 155);
        } else bitmapPaint.setAlpha(255 - 105);

        final int bitmapWidth = cancelBitmap.getWidth();
        final int bitmapHeight = cancelBitmap.getHeight();
        final float width = cellWidth;
        final float height = cellHeight;
        // Unlike drawKeyBitmap there is no 80% reduction, so a large clear icon is shrunk just to
        // the cell size.
        final float sx = Math.min(cellWidth / (float) bitmapWidth, 1.0f);
        final float sy = Math.min(cellHeight / (float) bitmapHeight, 1.0f);
        final int dx = leftX + (int) ((width - bitmapWidth) / 2.0f);
        final int dy = topY + (int) ((height - bitmapHeight) / 2.0f);
        matrix.setTranslate(dx, dy);
        matrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
        matrix.preScale(sx, sy);
        matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        canvas.drawBitmap(cancelBitmap, matrix, bitmapPaint);
        bitmapPaint.setAlpha(255);
    }


    /**
     * Grid coordinate of a key; one shared instance per slot of the 4x3 grid is created once in
     * the static block.
     */
    public static class Cell {

        static Cell[][] instances;

        static {
            instances = new Cell[COUNT_ROW_DIGITS][COUNT_COLUMN_DIGITS];
            for (int i = 0; i < COUNT_ROW_DIGITS; i++) {
                for (int j = 0; j < COUNT_COLUMN_DIGITS; j++) {
                    instances[i][j] = new Cell(i, j);
                }
            }
        }

        int row;
        int column;

        private Cell(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        /**
         * Returns the cached instance, so two calls for the same slot yield the same object.
         */
        public static synchronized Cell of(int row, int colum) {
            checkRange(row, colum);
            return instances[row][colum];
        }

        private static void checkRange(int row, int column) {
            if (row < 0 || row > 3) {
                throw new IllegalArgumentException(row + "row must be in range 0-2");
            }
            if (column < 0 || column > 3) {
                throw new IllegalArgumentException(column + "column must be in range 0-2");
            }
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }


    /**
     * Frees both key bitmaps; drawKeyBitmap reloads them on demand, so calling this while the view
     * is visible only costs a reload.
     */
    public void recycleBitmaps() {
        if (pressedBitmap != null && !pressedBitmap.isRecycled())
            pressedBitmap.recycle();
        if (normalBitmap != null && !normalBitmap.isRecycled())
            normalBitmap.recycle();
    }

}
