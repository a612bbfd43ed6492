/*
 * Draws a lock-screen number pad of four rows by three columns (1–9, then 0 and a cancel key, with
 * the bottom-left slot empty) and turns touches on it into DigitListener callbacks. Cell size
 * comes from the ScreenConfig singleton times the scale given to applyStyle, which must run before
 * the view measures to a nonzero size. A press or drag goes through selectCell and findCell to
 * onDigitSelected, and a release goes to onDigitCleared and then clearSelection. selectedCell
 * chooses which key onDraw highlights, and enteredCount decides whether the action key shows the
 * back or the clear icon and stops drag input once the password is full.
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
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;

/**
 * 此view代表锁屏的数字键盘
 */
public class LockNumberView extends View {
    /**
     * Row-major key labels indexed [row][column]. initDigits fills every slot but [3][0], which
     * stays null because findCell never returns that cell.
     */
    private String[][] digits = new String[4][3]; //数字合法值的查找表
    private DigitListener digitListener; //数字输入的观察者
    private Cell selectedCell;
    private Cell lastTouchedCell;
    private boolean touchEnabled = true;
    private boolean vibrateFeedback = false;
    private Context appContext;
    private ScreenConfig layoutConfig;
    private BasedPreferences preferences;
    private int digitColor = 0xFF555555;
    private float textSize = 30;
    /**
     * Shape index passed to LockerUtils to load the key bitmaps. setTextFinalY also uses it to
     * choose the label offset.
     */
    private int digitShapeResId = 0;
    private int passwordLength;
    /**
     * Digits entered so far, kept within 0..passwordLength by onDigitSelected.
     */
    private int enteredCount = 0;
    private float cellWidth, cellHeight;
    public int height;
    private int width;
    private int bitmapSide, bitmapHeight;
    private Bitmap normalBitmap, selectedBitmap;
    private Bitmap clearBitmap, backBitmap;
    /**
     * hitRatio is the share of each cell's width and height that counts as a touch. With 0.6, a
     * 100 px cell accepts touches only in its middle 60 px.
     */
    private float scale = 1f, hitRatio = 0.6f;
    private float textBaseline, textX, textY;
    private ColorMatrixColorFilter colorFilter;
    private Paint bitmapPaint = new Paint();
    private Paint textPaint = new Paint();
    private final Matrix matrix = new Matrix();

    public interface DigitListener {
        /**
         * 输入数字的方法
         * @param digit
         */
        void onDigit(String digit);

        /**
         * 清楚数字的方法
         * @param digit
         */
        void onClear(String digit);

    }

    public LockNumberView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     * @param context
     * @param attrs
     */
    public LockNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context is kept rather than the view's context, and is used later to
        // load resources and bitmaps.
        appContext = context.getApplicationContext();
        layoutConfig = ScreenConfig.getInstance();
        preferences = new BasedPreferences(appContext);

        SettingsStore settingsStore = new SettingsStore(appContext);

        vibrateFeedback = settingsStore.getBoolean("VIBRATE_FEEDBACK", false);

        digitShapeResId = preferences.getInt("DIGIT_SHAPE_RESID", 0);

        setClickable(true);

        clearBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);
        backBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.back);

        digitColor = preferences.getInt("DIGIT_COLOR", context.getResources().getColor(android.R.color.white));

        bitmapPaint.setAntiAlias(true);

        bitmapPaint.setFilterBitmap(true);

        bitmapPaint.setDither(true);

        // The label table must be filled before any touch, because onDigitSelected and onDraw read
        // it.
        initDigits();

    }

    /**
     * Order matters here. computeLayout sets cellWidth and textSize, which updateTextPaint needs.
     * setTextFinalY then reads both textBaseline and cellWidth.
     */
    public void applyStyle(int digitColor, float scale) {
        this.digitColor = digitColor;
        this.scale = scale;
        updateColorFilter();
        computeLayout();
        updateTextPaint();
        setTextFinalY(digitShapeResId);
        invalidate();
    }

    private void computeLayout() {
        cellWidth = layoutConfig.cellWidth * scale;
        // Height is also taken from layoutConfig.cellWidth, so cells are square.
        cellHeight = layoutConfig.cellWidth * scale;
        // The cast happens before the multiply, so cellWidth 100.6 gives width 300, not 301.
        width = (int) cellWidth * 3;
        height = (int) cellHeight* 4;
        textSize = cellWidth * 0.2f;
    }

    private void updateColorFilter() {
        float[] array = new float[20];
        // Builds a colour matrix whose only nonzero entries are on the diagonal, so each channel
        // of the key bitmap is scaled independently. RGB are divided by 240 (0xF0) and alpha by
        // 255. A digitColor red of 120 gives a red factor of 0.5.
        array[0] = (float) Color.red(digitColor) / (float) Color.red(0xFFF0F0F0);
        array[6] = (float) Color.green(digitColor) / (float) Color.green(0xFFF0F0F0);
        array[12] = (float) Color.blue(digitColor) / (float) Color.blue(0xFFF0F0F0);
        array[18] = (float) Color.alpha(digitColor) / (float) Color.alpha(0xFFF0F0F0);
        colorFilter = new ColorMatrixColorFilter(array);
        bitmapPaint.setColorFilter(colorFilter);

    }

    private void updateTextPaint() {
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(appContext.getResources().getColor(android.R.color.white));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // FontMetrics ascent is negative, so this is half the text height minus the descent.
        // Adding it to a cell's centre y centres the glyph vertically. For ascent -28 and bottom
        // 8, the result is (8+28)/2-8 = 10.
        textBaseline = (fontMetrics.bottom - fontMetrics.ascent) / 2 - fontMetrics.bottom;
    }

    private void setTextFinalY(int digitShapeResId) {
        float yRatio = 0;
        float xRatio = 0;
        // Some shape ids move the label down, or right, by a fraction of the cell width. The
        // default case leaves the label centred.
        switch (digitShapeResId) {
            case 2:
            case 5:
            case 6:
            case 9:
            case 12:
            case 18:
                yRatio = 0.05f;
                xRatio = 0;
                break;
            case 10:
            case 17:
            case 15:
            case 11:
            case 19:
                yRatio = 0.09f;
                xRatio = 0;
                break;
            case 20:
                yRatio = 0.18f;
                xRatio = 0;
                break;
            case 21:
                xRatio = 0.08f;
                yRatio = 0.05f;
                break;
            default:
                yRatio = 0;
                xRatio = 0;
                break;

        }

        // Example: with cellWidth 100 and shape 20, textY is textBaseline plus 18 px.
        textY = textBaseline + (cellWidth * yRatio);
        textX = cellWidth * xRatio;
    }

    /**
     * 设置监听器
     * Configures which digit listener will be notified of events.
     *
     * @param listener the listener.
     */
    public void setOnDigitListener(DigitListener listener) {
        digitListener = listener;
    }

    /**
     * 设置密码长度
     * Configures the length of a valid pattern.
     *
     * @param length the length of a valid pattern.
     */
    public void setPasswordDigit(int length) {
        passwordLength = length;
    }

    private void onDigitSelected() {

        // selectedCell is non-null here because both callers call it only after selectCell
        // returned a cell.
        String digit = digits[selectedCell.row][selectedCell.column];
        // The cancel key removes one from the count, stopping at 0. Any other key adds one,
        // stopping at passwordLength. Either way the raw label, including "Cancel", is passed to
        // onDigit.
        if ("Cancel".equals(digit)) {
            enteredCount = (enteredCount > 0) ? enteredCount - 1 : 0;
        } else {
            enteredCount = (enteredCount < passwordLength) ? enteredCount + 1 : passwordLength;
        }

        if (digitListener != null) {
            digitListener.onDigit(digit);
        }
    }

    private void onDigitCleared() {
        // The digit stays null when the gesture ended with nothing selected, and onClear then
        // receives null.
        String digit=null;
        if (selectedCell!=null){
         digit = digits[selectedCell.row][selectedCell.column];
        }

        // A full count wraps to 0 and a partial count is kept. With length 4, a count of 4 becomes
        // 0 and a count of 3 stays 3. passwordLength must be nonzero before the first release, or
        // the modulo throws ArithmeticException.
        enteredCount = enteredCount % passwordLength;

        if (digitListener != null) {
            digitListener.onClear(digit);
        }
    }

    public void clearSelection() {
        selectedCell = null;
        invalidate();
    }

    private void initDigits() {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Row r, column c holds r*3+c+1, so row 0 is 1 2 3 and row 2 is 7 8 9.
                digits[r][c] = String.valueOf(r * 3 + c + 1);
            }
        }

        digits[3][1] = "0";
        digits[3][2] = "Cancel";
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, and the size is whatever computeLayout last set. Before
        // applyStyle runs, both values are 0.
        setMeasuredDimension(this.width, this.height);
    }

    private Cell selectCell(float x, float y) {

        Cell cell = findCell(x, y);
        if (cell != null) {
            // A miss leaves the previous selection in place rather than clearing it.
            selectedCell = cell;
        }
        return cell;
    }

    private Cell findCell(float x, float y) {
        int rowIndex = rowAt(y);
        // Touches that are outside every band, or on the empty bottom-left slot, return null.
        if (rowIndex < 0 || rowIndex > 3) {
            return null;
        }

        int columnIndex = columnAt(x);
        // columnAt can return 3, and this check discards it.
        if (columnIndex < 0 || columnIndex > 2) {
            return null;
        }
        if (rowIndex == 3 && columnIndex == 0) {
            return null;
        }

        // Cell.of returns the shared instance for that position, not a new object.
        return Cell.of(rowIndex, columnIndex);
    }

    private int rowAt(float y) {

        float squareHeight = cellHeight;
        float actualArea = squareHeight * (hitRatio);

        // The hit band is centred in each row. For cellHeight 100 and no padding, the bands are
        // 20–80, 120–180 and so on, and y = 110 returns -1.
        float startPadding = (squareHeight - actualArea) / 2;
        float offset = startPadding + getPaddingTop();

        for (int i = 0; i < 4; i++) {
            float top = offset + i * squareHeight;
            float bottom = top + actualArea;
            if (y >= top && y <= bottom) {
                return i;
            }
        }
        return -1;
    }

    private int columnAt(float x) {

        float squareWidth = cellWidth;
        float actualArea = squareWidth * (hitRatio);

        float startPadding = (squareWidth - actualArea) / 2;
        float offset = startPadding + getPaddingLeft();

        // Probes four columns against the same centred band as rowAt.
        for (int j = 0; j < 4; j++) {
            float left = offset + j * squareWidth;
            float right = left + actualArea;
            if (x >= left && x <= right) {
                return j;
            }
        }
        return -1;
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) {
            return false;
        }
        // Returning true for down, move, up and cancel keeps the rest of the gesture coming to
        // this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                handleDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleRelease();
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                break;
            default:
                return false;
        }
        return true;
    }

    private void handleRelease() {
        // onDigitCleared must run first, because it reads selectedCell before clearSelection sets
        // it to null.
        onDigitCleared();
        clearSelection();
    }

    private void handleDown(MotionEvent event) {
        // Clears any highlight left from an earlier gesture before a new hit test.
        clearSelection();
        // 查找是哪一个cell被点击了
        Cell hitCell = selectCell(event.getX(), event.getY());
        if (hitCell != null) {
            // Storing the pressed cell makes a drag that stays inside it report nothing more.
            lastTouchedCell = hitCell;
            //获取更新的区域，最好这样操作
            float hitCellCenterX =  cellCenterX(hitCell.column);

            float hitCellCenterY =  cellCenterY(hitCell.row);

            float halfCellWidth = cellWidth / 2.0f;
            float halfCellHeight = cellHeight / 2.0f;


            // Unlike handleMove, a press reports the cancel key as well.
            onDigitSelected();

            // Only this cell's square is redrawn.
            invalidate((int) (hitCellCenterX - halfCellWidth), (int) (hitCellCenterY - halfCellHeight),
                    (int) (hitCellCenterX + halfCellWidth), (int) (hitCellCenterY + halfCellHeight));

            // 只有在显示之后才振动
            if (vibrateFeedback) {
                // The two flags make the vibration happen whatever the view or system haptic
                // settings are. It is gated only by the stored VIBRATE_FEEDBACK option.
                performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }

        }
    }

    private void handleMove(MotionEvent event) {
        // selectCell updates the highlight even when this method returns early below.
        Cell hitCell = selectCell(event.getX(), event.getY());

        // Once enteredCount reaches passwordLength, dragging onto further keys enters nothing.
        if (enteredCount >= passwordLength || hitCell == null) {
            return;
        }
        // A digit is reported only when the drag enters a cell other than the last one touched.
        if (lastTouchedCell == null || lastTouchedCell.row != hitCell.row || lastTouchedCell.column != hitCell.column) {


            float prevHitCellCenterX = 0, prevHitCellCenterY = 0;

            if (lastTouchedCell != null) {
                prevHitCellCenterX = cellCenterX(lastTouchedCell.column);
                prevHitCellCenterY = cellCenterY(lastTouchedCell.row);
            }


            // This is updated before the cancel check, so dragging across the cancel key neither
            // reports it nor lets it be reported again on a return.
            lastTouchedCell = hitCell;

            if (!digits[hitCell.row][hitCell.column].equals("Cancel")) {

                float hitCellCenterX =  cellCenterX(hitCell.column);

                float hitCellCenterY = cellCenterY(hitCell.row);

                float halfCellWidth = cellWidth / 2.0f;
                float halfCellHeight = cellHeight / 2.0f;

                // The dirty rectangle covers both the previous and the new cell. Going from the
                // cell centred at (50,50) to the one at (150,150) with 100 px cells gives
                // 0,0,200,200. With no previous cell, the prior centre is (0,0).
                int left = (int) (Math.min(prevHitCellCenterX, hitCellCenterX) - halfCellWidth);
                int top = (int) (Math.min(prevHitCellCenterY, hitCellCenterY) - halfCellHeight);
                int right = (int) (Math.max(prevHitCellCenterX, hitCellCenterX) + halfCellWidth);
                int bottom = (int) (Math.max(prevHitCellCenterY, hitCellCenterY) + halfCellHeight);


                onDigitSelected();

                invalidate(left, top, right, bottom);

                // 只有在显示之后才振动
                if (vibrateFeedback) {
                    performHapticFeedback(
                            HapticFeedbackConstants.VIRTUAL_KEY,
                            HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                    | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }

            }
        }
    }

    /**
     * 计算给定列的单元的x中心。
     *
     * @return The center.
     */
    private float cellCenterX(int column) {
        float width = cellWidth;
        // Centre is padding plus whole cells plus half a cell. Column 2 with a 100 px width and no
        // padding gives 250.
        return getPaddingLeft() + column * width + width / 2.0f;
    }

    /**
     * 计算给定行的单元的y中心。
     *
     * @return The center.
     */
    private float cellCenterY(int row) {
        float height = cellHeight;
        return getPaddingTop() + row * height + height / 2.0f;
    }

    protected void onDraw(Canvas canvas) {

        float squareWidth = cellWidth;
        float squareHeight = cellHeight;
        float offset = getPaddingTop();
        float left = getPaddingLeft();
        // Draws the key backgrounds for the 3×3 digit block, in the highlighted style for the
        // selected cell only.
        for (int i = 0; i < 3; i++) {
            float topY = i * squareHeight + offset;
            for (int j = 0; j < 3; j++) {
                float leftX = left + j * squareWidth;
                if (selectedCell != null) {
                    if (selectedCell.row == i && selectedCell.column == j) {
                        drawDigit(canvas, (int) leftX, (int) topY, true);
                    }else{
                        drawDigit(canvas, (int) leftX, (int) topY, false);
                    }

                } else {
                    drawDigit(canvas, (int) leftX, (int) topY, false);
                }
            }
        }

        // Row 3 is drawn separately: column 1 is the 0 key and column 2 is the action key. Column
        // 0 is left blank.
        float topY = 3 * squareHeight + offset;
        float leftX = left + 1 * squareWidth;
        if (selectedCell != null && selectedCell.row == 3 && selectedCell.column == 1) {
            drawDigit(canvas, (int) leftX, (int) topY, true);
        } else {
            drawDigit(canvas, (int) leftX, (int) topY, false);
        }

        topY = 3 * squareHeight + offset;
        leftX = left + 2 * squareWidth;
        if (selectedCell != null && selectedCell.row == 3 && selectedCell.column == 2) {
            drawAction(canvas, (int) leftX, (int) topY, true);
        } else {
            drawAction(canvas, (int) leftX, (int) topY, false);
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Here i is the column and j the row, so digits is read as [row][column], matching
                // the rest of the class.
                float cellCenterX =  cellCenterX(i);
                float cellCenterY = cellCenterY(j);
                canvas.drawText(digits[j][i], cellCenterX + textX, cellCenterY + textY, textPaint);
            }
        }

        float cellCenterX =  cellCenterX(1);
        float cellCenterY =  cellCenterY(3);

        // The cancel key gets no text label, because drawAction draws an icon there instead.
        canvas.drawText(digits[3][1], cellCenterX + textX, cellCenterY + textY, textPaint);

    }

    private void drawDigit(Canvas canvas, int x, int y, boolean isSelectedStyle) {
        Bitmap thumbNail = null;

        if (isSelectedStyle) {
            // The bitmaps load lazily and again after recycleBitmaps. Both styles are loaded for
            // the same shape id, so a changed id takes effect only after they are recycled.
            if (selectedBitmap == null || selectedBitmap != null && selectedBitmap.isRecycled()) {
                selectedBitmap = LockerUtils.loadWallpaperPreview(appContext.getResources(), digitShapeResId);
            }
            thumbNail = selectedBitmap;
        } else {
            if (normalBitmap == null || normalBitmap != null && normalBitmap.isRecycled()) {
                normalBitmap = LockerUtils.loadWallpaperThumb(appContext.getResources(), digitShapeResId);
            }
            thumbNail = normalBitmap;
        }

        if (thumbNail != null) {
            // Both the width and the height used are the bitmap's height, so the image is treated
            // as square.
            bitmapHeight = bitmapSide = thumbNail.getHeight();
            float cellWidth = this.cellWidth;
            float cellHeight = this.cellHeight;
            float imageWidth = bitmapSide;
            float imageHeight = bitmapHeight;
            float padWidth = (cellWidth - imageWidth) / 2;
            float padHeight = (cellHeight - imageHeight) / 2;

            int padLeft = (int) padWidth;
            int padTop = (int) padHeight;

            float scaleWidth = cellWidth / imageWidth;
            float scaleHeight = cellHeight / imageHeight;

            // The fit-to-cell factor is capped at the view scale and then shrunk to 80%. For a 100
            // px cell, an 80 px image and scale 1, the factor is min(1.25, 1)*0.8 = 0.8.
            scaleWidth = Math.min(scaleWidth, scale);
            scaleHeight = Math.min(scaleHeight, scale);

            scaleWidth = scaleWidth * 0.8f;
            scaleHeight = scaleHeight * 0.8f;


            // Matrices are applied right to left: shift the image centre to the origin, scale,
            // shift it back, then place the image centred in the cell. For the example above, the
            // key is drawn 64 px wide from x+18 to x+82.
            matrix.setTranslate(padLeft + x, padTop + y);

            matrix.preTranslate(bitmapSide / 2, bitmapHeight / 2);

            matrix.preScale(scaleWidth, scaleHeight);

            matrix.preTranslate(-bitmapSide / 2, -bitmapHeight / 2);

            // This alpha stays on the shared paint after the call. drawAction resets it to 255
            // when it finishes.
            bitmapPaint.setAlpha(150);

            canvas.drawBitmap(thumbNail, matrix, bitmapPaint);
        }

    }

    private void drawAction(Canvas canvas, int x, int y, boolean isSelectedStyle) {
        if (isSelectedStyle) {
            // The pressed action key is drawn fainter (100) than when it is at rest (150).
            bitmapPaint.setAlpha(100);
        } else {
            bitmapPaint.setAlpha(150);
        }
        // Recycled icons are loaded again here, because recycleBitmaps runs on detach.
        if (backBitmap == null || backBitmap.isRecycled()) {
            backBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.back);
        }
        if (clearBitmap == null || clearBitmap.isRecycled()) {
            clearBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.clear);
        }
        // The back icon shows while nothing is entered, and the clear icon shows once at least one
        // digit is counted.
        Bitmap thumbNail = (enteredCount == 0) ? backBitmap : clearBitmap;

        int imageWidth = thumbNail.getWidth();
        int imageHeight = thumbNail.getHeight();

        float cellWidth = this.cellWidth;
        float cellHeight = this.cellHeight;

        float scaleWidth = this.cellWidth / imageWidth;
        float scaleHeight = this.cellHeight / imageHeight;

        // The icon is fitted to 60% of the cell and ignores scale. A 50 px icon in a 100 px cell
        // is drawn 60 px wide and centred.
        scaleWidth = scaleWidth * 0.6f;
        scaleHeight = scaleHeight * 0.6f;

        float padWidth = (cellWidth - imageWidth) / 2;
        float padHeight = (cellHeight - imageHeight) / 2;

        int padLeft = (int) padWidth;
        int padTop = (int) padHeight;
        matrix.setTranslate(padLeft + x, padTop + y);
        matrix.preTranslate(imageWidth / 2, imageHeight / 2);
        matrix.preScale(scaleWidth, scaleHeight);
        matrix.preTranslate(-imageWidth / 2, -imageHeight / 2);
        canvas.drawBitmap(thumbNail, matrix, bitmapPaint);
        // Restores full opacity, because the paint is shared with drawDigit.
        bitmapPaint.setAlpha(255);
    }

    public void setScale(float scaleWidth) {
        scale = scaleWidth;
        // Text is scaled from the textSize that computeLayout last set. Cell size and measured
        // size stay as they are until applyStyle runs again.
        textPaint.setTextSize(textSize * scaleWidth);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmaps();
    }

    /**
     * Each bitmap field is set to null after recycling, so drawDigit and drawAction reload it on
     * the next draw.
     */
    public void recycleBitmaps() {
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) {

            selectedBitmap.recycle();
            selectedBitmap = null;

        }
        if (normalBitmap != null && !normalBitmap.isRecycled()) {
            normalBitmap.recycle();
            normalBitmap = null;
        }

        if (clearBitmap != null && !clearBitmap.isRecycled()) {

            clearBitmap.recycle();
            clearBitmap = null;

        }
        if (backBitmap != null && !backBitmap.isRecycled()) {

            backBitmap.recycle();
            backBitmap = null;

        }

    }





    /**
     * Fixed set of cell positions: one instance per row and column, created once and shared
     * through of.
     */
    public static class Cell {
        int row;
        int column;

        // 预先创建所有Cell
        static Cell[][] CELLS = new Cell[4][3];

        static {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        /**
         * 这里是私有的，所以应用程序必须使用预定义的系统
         */
        private Cell(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        /**
         * The array is filled in the static initializer, so this is only a lookup. checkRange
         * rejects a row outside 0–3 with IllegalArgumentException.
         */
        public static synchronized Cell of(int row, int column) {
            checkRange(row, column);
            return CELLS[row][column];
        }

        private static void checkRange(int row, int column) {
            if (row < 0 || row > 3) {
                throw new IllegalArgumentException(row + "row must be in range 0-2");
            }
            if (column < 0 || column > 3) {
                throw new IllegalArgumentException(column + "column must be in range 0-2");
            }
        }

        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }


}
