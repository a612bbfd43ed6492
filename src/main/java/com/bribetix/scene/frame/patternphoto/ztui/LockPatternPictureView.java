/*
 * Shows a 3×3 grid of picture cells and lets the user join them by dragging to enter a pattern. A
 * press resets the grid and may select a first cell, each move hit-tests every batched touch point
 * and may add cells, and a release or cancel reports the finished sequence to the pattern
 * listener. Selection lives in three places that must stay in step: the cellSelected and
 * cellPending grids and the ordered digitStates list. onMeasure fills labelPoints, which
 * hit-testing and drawing both read, and configure loads the cell bitmaps and their reference
 * size. onDraw either paints each bitmap itself or, when a press listener is set, hands each
 * cell's geometry to the draw listener.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LockPatternPictureView extends View {
    /**
     * Extra size factor for each cell's bitmap; handleMove also uses it to size the area it
     * repaints around a newly hit cell.
     */
    private float bitmapScale;
    /**
     * Set in onMeasure to (columnWidth + itemPadding) * scale, the same value as cellWidth, so
     * cells are square.
     */
    private float cellHeight;
    private Paint bitmapPaint = new Paint();
    private Paint linePaint = new Paint();
    /**
     * True while a cell is part of the current pattern; findFreeCell refuses such cells, so a
     * pattern never holds a cell twice.
     */
    private boolean[][] cellSelected;
    /**
     * Set together with cellSelected and cleared by drawCell after onDigitPressed fires, so that
     * callback runs once per selected cell per pattern.
     */
    private boolean[][] cellPending;
    /**
     * Labels "0" to "8" (row * 3 + column), also used as the keys of bitmapCache.
     */
    private String[][] cellLabels;
    /**
     * Top-left corner of each cell, indexed row * 3 + column; rowAt and cellCenterY read indices
     * 0, 3 and 6, while columnAt and cellCenterX read 0, 1 and 2.
     */
    private Point[] labelPoints;
    /**
     * Cells in the order they were selected. Listeners receive this same list object, so it keeps
     * changing after their callbacks return.
     */
    private ArrayList<PatternCell> digitStates = new ArrayList<>(9);
    /**
     * -1 until the first touch; onDraw draws the trailing segment to this point.
     */
    private float lastTouchX;
    private float lastTouchY;
    private PatternPictureDisplayMode displayMode;
    private boolean touchEnabled;
    private boolean inStealthMode;
    private boolean vibrateFeedback;
    /**
     * True between the first selected cell and release; gates the trailing segment and the
     * repaint-area tracking in handleMove.
     */
    private boolean drawing;
    /**
     * onDraw sets the stroke to cellWidth * 0.1 * 0.5, i.e. 5% of a cell's width.
     */
    private float strokeRatio;
    private float cellWidth;
    private int bitmapWidth;
    private int bitmapHeight;
    private final int lineAlpha;
    /**
     * Fraction of a cell, centred in it, that accepts touches: with 80 px cells the band is 64 px,
     * leaving 8 px dead on each side.
     */
    private float hitRatio;
    private final Path linePath;
    /**
     * Holds the previous move's repaint area, so the next invalidate also erases where the
     * trailing segment was before.
     */
    private final Rect invalidRect;
    private final Rect dirtyRect;
    private final Matrix bitmapMatrix;
    private PatternPictureListener patternListener;
    private DigitPressListener digitPressListener;
    private DigitDrawListener digitDrawListener;
    private boolean dimInactive;
    /**
     * Keyed "0" to "8"; filled by loadBitmaps and read by drawCell through cellLabels.
     */
    private HashMap<String, Bitmap> bitmapCache;
    private float scale;
    private Context appContext;
    private ScreenConfig patternSizes;
    private BasedPreferences prefs;
    private int lineColor;
    private int errorColor;
    /**
     * Four cell heights, without the extra half cell that onMeasure adds to the measured height.
     */
    public int measuredHeight;

    public LockPatternPictureView(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Reads the vibrate setting and the line colour once, so later changes to either need a new
     * view.
     */
    public LockPatternPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cellSelected = (boolean[][]) Array.newInstance(Boolean.TYPE, new int[]{3, 3});
        this.cellPending = (boolean[][]) Array.newInstance(Boolean.TYPE, new int[]{3, 3});
        this.cellLabels = (String[][]) Array.newInstance(String.class, new int[]{3, 3});
        this.labelPoints = new Point[9];
        this.lastTouchX = -1.0F;
        this.lastTouchY = -1.0F;
        this.displayMode = PatternPictureDisplayMode.Correct;
        this.touchEnabled = true;
        this.inStealthMode = false;
        this.vibrateFeedback = false;
        this.drawing = false;
        this.strokeRatio = 0.1F;
        this.lineAlpha = 128;
        this.hitRatio = 0.8F;
        this.linePath = new Path();
        this.invalidRect = new Rect();
        this.dirtyRect = new Rect();
        this.bitmapMatrix = new Matrix();
        this.scale = 1.0F;
        this.bitmapScale = 1.0F;
        this.dimInactive = false;
        this.bitmapCache = new HashMap<>();
        // Without this, the framework may skip onDraw for a plain View.
        this.setWillNotDraw(false);
        this.appContext = context.getApplicationContext();
        this.patternSizes = ScreenConfig.getInstance();
        this.prefs = new BasedPreferences(LockerApplication.getInstance());
        this.vibrateFeedback = new SettingsStore(this.appContext)
                .getBoolean("VIBRATE_FEEDBACK", false);
        this.setClickable(true);
        this.lineColor = this.prefs.getInt("PLUGIN_CALENDAR_COLOR",
                context.getResources().getColor(R.color.plugin_calendar_color));
        this.errorColor = context.getResources().getColor(android.R.color.holo_red_dark);
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.bitmapPaint.setDither(true);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(true);
        this.linePaint.setColor(this.lineColor);
        // Set after setColor because setColor replaces the alpha channel.
        this.linePaint.setAlpha(128);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Labels must exist before drawing, since drawCell looks up bitmaps by label; calling this
     * again reloads every bitmap from disk.
     */
    public void configure(float scale, float bitmapScale, boolean dimInactive) {
        this.scale = scale;
        this.bitmapScale = bitmapScale;
        this.dimInactive = dimInactive;
        this.initLabels();
        this.loadBitmaps();
        this.invalidate();
    }

    /**
     * Produces "0" to "8", matching the keys loadBitmaps stores.
     */
    private void initLabels() {
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                this.cellLabels[row][column] = String.valueOf(row * 3 + column);
            }
        }

    }

    /**
     * For each cell i, prefers the mask file named i + 1, then the file named i, then the built-in
     * add-picture drawable. Bitmaps that fail to decode are stored as null.
     */
    private void loadBitmaps() {
        try {
            for (int i = 0; i < 9; ++i) {
                String maskPath = LockerUtils.getPpInMaskPath(this.appContext,
                        String.valueOf(i + 1));
                File maskFile = new File(maskPath);
                Bitmap bitmap;
                if (maskFile.exists()) {
                    bitmap = BitmapFactory.decodeFile(maskPath);
                } else {
                    String sysPath = LockerUtils.getPpInPath(this.appContext,
                            String.valueOf(i));
                    File sysFile = new File(sysPath);
                    if (sysFile.exists()) {
                        bitmap = BitmapFactory.decodeFile(sysPath);
                    } else {
                        bitmap = BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.picture_add);
                    }
                }

                // Only the first bitmap sets the reference size, so drawCell scales every cell by
                // the first picture's dimensions.
                if (i == 0 && bitmap != null) {
                    this.bitmapWidth = bitmap.getWidth();
                    this.bitmapHeight = bitmap.getHeight();
                }

                this.bitmapCache.put(String.valueOf(i), bitmap);
            }
        } catch (OutOfMemoryError error) {
            ;
        }

    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    public void setOnPatternListener(PatternPictureListener listener) {
        this.patternListener = listener;
    }

    public void setOnLDigitPressed(DigitPressListener listener) {
        this.digitPressListener = listener;
    }

    public void setOnLDigitFirstDraw(DigitDrawListener listener) {
        this.digitDrawListener = listener;
    }

    /**
     * Wrong draws the line in the error colour and leaves no cell active in drawCell.
     */
    public void setDisplayMode(PatternPictureDisplayMode mode) {
        this.displayMode = mode;
        this.invalidate();
    }

    private void notifyCellAdded() {
        if (this.patternListener != null) {
            this.patternListener.onPatternCellAdded(this.digitStates);
        }

    }

    private void notifyStarted() {
        if (this.patternListener != null) {
            this.patternListener.onPatternStarted();
        }

    }

    private void notifyDetected() {
        if (this.patternListener != null) {
            this.patternListener.onPatternDetected(this.digitStates);
        }

    }

    private void notifyCleared() {
        if (this.patternListener != null) {
            this.patternListener.onPatternCleared();
        }

    }

    public void clearPattern() {
        this.resetPattern();
    }

    /**
     * Each new press starts here, so every touch begins a fresh pattern in Correct mode.
     */
    private void resetPattern() {
        this.digitStates.clear();
        this.clearCellFlags();
        this.displayMode = PatternPictureDisplayMode.Correct;
        this.invalidate();
    }

    private void clearCellFlags() {
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                this.cellSelected[row][column] = false;
                this.cellPending[row][column] = false;
            }
        }

    }

    /**
     * Ignores the measure specs: the view is four cells wide and four and a half cells high. With
     * columnWidth 60, itemPadding 20 and scale 1, a cell is 80 px, the view is 320 × 360 and
     * measuredHeight is 320.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.cellWidth = (float) (this.patternSizes.columnWidth
                + this.patternSizes.itemPadding) * this.scale;
        this.cellHeight = (float) (this.patternSizes.columnWidth
                + this.patternSizes.itemPadding) * this.scale;
        int width = (int) (this.cellWidth * 4.0F);
        int height = (int) (this.cellHeight * 4.0F);
        this.setMeasuredDimension(width,
                (int) ((float) height + this.cellHeight
                        / 2.0F));

        // getSquareCellPoint takes cells numbered 1 to 9, while labelPoints is indexed 0 to 8 as row
        // * 3 + column.
        for (int cellNumber = 1; cellNumber < 10; ++cellNumber) {
            this.labelPoints[cellNumber - 1] = LockerUtils.getSquareCellPoint(cellNumber, width,
                    height, (int) this.cellWidth, (int) this.cellHeight);
        }
        this.measuredHeight = height;
    }

    /**
     * Adds the hit cell and, if the stroke jumped over one, the cell between. Last (0,0) to hit
     * (2,2) adds (1,1) first; last (0,0) to hit (0,2) adds (0,1); last (0,0) to hit (2,1) adds
     * nothing extra because no delta is a clean jump of two.
     */
    private PatternCell selectCellAt(float x, float y) {
        PatternCell middleCell = null;
        PatternCell hitCell = this.findFreeCell(x, y);
        if (hitCell != null) {
            if (!this.digitStates.isEmpty()) {
                PatternCell lastCell = this.digitStates.get(this.digitStates.size() - 1);
                int rowDelta = hitCell.row - lastCell.row;
                int columnDelta = hitCell.column
                        - lastCell.column;
                int interpolateRow = lastCell.row;
                int interpolateCol = lastCell.column;
                // a cell skipped over between the last and the new cell is selected too
                if (Math.abs(rowDelta) == 2
                        && Math.abs(columnDelta) != 1) {

                    interpolateRow = lastCell.row + (rowDelta > 0 ? 1 : -1);
                }

                if (Math.abs(columnDelta) == 2
                        && Math.abs(rowDelta) != 1) {

                    interpolateCol = lastCell.column + (columnDelta > 0 ? 1 : -1);
                }

                middleCell = PatternCell.of(interpolateRow, interpolateCol);
            }

            // With no jump the middle stays equal to the last cell, which is already selected, so
            // only a skipped cell is added. It goes before the hit cell so the list follows the
            // stroke order.
            if (middleCell != null && !this.cellSelected[middleCell.row][middleCell.column]) {
                this.addCell(middleCell);
            }

            this.addCell(hitCell);
            // Uses the setting read once in the constructor.
            if (this.vibrateFeedback) {
                this.performHapticFeedback(1, 3);
            }

            return hitCell;
        } else {
            return null;
        }
    }

    /**
     * Every selection goes through here so the two grids, the list and the listener stay in step.
     */
    private void addCell(PatternCell cell) {
        this.cellSelected[cell.getRow()][cell.getColumn()] = true;
        this.cellPending[cell.getRow()][cell.getColumn()] = true;
        this.digitStates.add(cell);
        this.notifyCellAdded();
    }

    /**
     * Null when the point is outside every hit band or lands on a cell already in the pattern.
     */
    private PatternCell findFreeCell(float x, float y) {
        int row = this.rowAt(y);
        if (row >= 0) {
            int column = this.columnAt(x);
            if (column >= 0 && !this.cellSelected[row][column]) {
                return PatternCell.of(row, column);
            }
        }

        return null;
    }

    /**
     * Row 0's band runs from labelPoints[0].y + offset to that plus hitSize; with 80 px cells and
     * hitRatio 0.8 that is +8 to +72. Unlike columnAt, no padding is added here.
     */
    private int rowAt(float y) {
        float hitSize = this.hitRatio
                * this.cellHeight;
        float offset = (this.cellHeight
                - hitSize) / 2.0F;

        for (int row = 0; row < 3; ++row) {
            float top = this.labelPoints[row * 3].y + offset;
            if (y >= top && y <= top + hitSize) {
                return row;
            }
        }

        return -1;
    }

    /**
     * Same band test as rowAt on the x axis, shifted by the left padding.
     */
    private int columnAt(float x) {
        float hitSize = this.hitRatio * this.cellWidth;
        float offset = (float) this.getPaddingLeft()
                + (this.cellWidth - hitSize) / 2.0F;

        for (int column = 0; column < 3; ++column) {
            float left = this.labelPoints[column].x + offset;
            if (x >= left && x <= left + hitSize) {
                return column;
            }
        }

        return -1;
    }

    /**
     * Codes 1 and 3 share the release path, so either one ends the stroke and reports the pattern;
     * other codes are not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.touchEnabled) {
            switch (event.getAction()) {
                case 0:
                    this.handlePress(event);
                    return true;
                case 1:
                case 3:
                    this.handleRelease(event);
                    return true;
                case 2:
                    this.handleMove(event);
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Walks the batched historical points plus the current one, so a fast swipe cannot pass over a
     * cell between events. It collects the area to repaint and invalidates only that area.
     */
    private void handleMove(MotionEvent event) {
        int historySize = event.getHistorySize();
        boolean moved = false;

        for (int index = 0; index < historySize + 1; ++index) {
            float touchX;
            if (index < historySize) {
                touchX = event.getHistoricalX(index);
            } else {
                touchX = event.getX();
            }

            float touchY;
            if (index < historySize) {
                touchY = event.getHistoricalY(index);
            } else {
                touchY = event.getY();
            }

            PatternCell hitCell = this.selectCellAt(touchX, touchY);
            int cellCount = this.digitStates.size();
            // A size of 1 right after a hit means this point made the first selection because the
            // press missed every cell, so the stroke starts here.
            if (hitCell != null && cellCount == 1) {
                this.drawing = true;
                this.notifyStarted();
            }

            // Equals the stroke width onDraw sets, used as a margin around the trailing segment.
            float halfStroke = this.cellWidth * this.strokeRatio * 0.5F;
            float deltaX = Math.abs(touchX - this.lastTouchX);
            float deltaY = Math.abs(touchY - this.lastTouchY);
            // Every point is compared with the previous event's final position, since lastTouchX
            // and lastTouchY are only updated after the loop.
            if (deltaX > 0.0F || deltaY > 0.0F) {
                moved = true;
            }

            if (this.drawing && cellCount > 0) {
                PatternCell lastCell = this.digitStates.get(cellCount - 1);
                float lastCenterX = this.cellCenterX(lastCell.column);
                float lastCenterY = this.cellCenterY(lastCell.row);
                float left = Math.min(lastCenterX, touchX) - halfStroke;
                float right = Math.max(lastCenterX, touchX) + halfStroke;
                float top = Math.min(lastCenterY, touchY) - halfStroke;
                float bottom = Math.max(lastCenterY, touchY) + halfStroke;
                // Widens the area to cover the new cell's picture so its selected look is
                // repainted.
                if (hitCell != null) {
                    float halfWidth = this.cellWidth * this.bitmapScale * 0.5F;
                    float halfHeight = this.cellHeight * this.bitmapScale
                            * 0.5F;
                    float hitCenterX = this.cellCenterX(hitCell.column);
                    float hitCenterY = this.cellCenterY(hitCell.row);
                    left = Math.min(hitCenterX - halfWidth, left);
                    right = Math.max(halfWidth + hitCenterX, right);
                    top = Math.min(hitCenterY - halfHeight, top);
                    bottom = Math.max(hitCenterY + halfHeight, bottom);
                }

                this.dirtyRect.union(Math.round(left), Math
                        .round(top), Math.round(right),
                        Math.round(bottom));
            }
        }

        // onDraw ends the trailing segment here.
        this.lastTouchX = event.getX();
        this.lastTouchY = event.getY();
        // Repaints the old and new areas together, then keeps the new one for the next move.
        if (moved) {
            this.invalidRect.union(this.dirtyRect);
            this.invalidate(this.invalidRect);
            this.invalidRect.set(this.dirtyRect);
        }

    }

    /**
     * With no cells selected nothing is reported; the press already sent onPatternCleared.
     */
    private void handleRelease(MotionEvent event) {
        if (!this.digitStates.isEmpty()) {
            this.drawing = false;
            this.notifyDetected();
            this.invalidate();
        }

    }

    /**
     * A press off every cell still clears the pattern and reports onPatternCleared.
     */
    private void handlePress(MotionEvent event) {
        this.resetPattern();
        float x = event.getX();
        float y = event.getY();
        PatternCell hitCell = this.selectCellAt(x, y);
        if (hitCell != null) {
            this.drawing = true;
            this.displayMode = PatternPictureDisplayMode.Correct;
            this.notifyStarted();
        } else {
            this.drawing = false;
            this.notifyCleared();
        }

        // Repaints only the square of the first cell.
        if (hitCell != null) {
            float centerX = this.cellCenterX(hitCell.column);
            float centerY = this.cellCenterY(hitCell.row);
            float halfWidth = this.cellWidth / 2.0F;
            float halfHeight = this.cellHeight / 2.0F;
            this.invalidate((int) (centerX - halfWidth), (int) (centerY - halfHeight), (int) (centerX + halfWidth),
                    (int) (centerY + halfHeight));
        }

        this.lastTouchX = x;
        this.lastTouchY = y;
    }

    /**
     * Uses cellHeight for the half-size; this equals half of cellWidth because onMeasure makes
     * both equal.
     */
    private float cellCenterX(int column) {
        return (float) this.getPaddingLeft()
                + this.labelPoints[column].x + this.cellHeight / 2.0F;
    }

    /**
     * labelPoints[row * 3] is the first cell of the row, whose y holds for the whole row.
     */
    private float cellCenterY(int row) {
        return (float) this.getPaddingTop()
                + this.labelPoints[row * 3].y
                + this.cellHeight / 2.0F;
    }

    /**
     * Draws all nine cells first, then the lines over them; any exception abandons the rest of the
     * frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            ArrayList<PatternCell> cells = this.digitStates;
            int cellCount = cells.size();
            boolean[][] selected = this.cellSelected;
            float width = this.cellWidth;
            float height = this.cellHeight;
            float strokeWidth = width * this.strokeRatio * 0.5F;
            this.linePaint.setStrokeWidth(strokeWidth);
            Path path = this.linePath;
            path.rewind();

            boolean oldFilter;
            for (int row = 0; row < 3; ++row) {
                for (int column = 0; column < 3; ++column) {
                    Point point = this.labelPoints[row * 3 + column];
                    this.drawCell(canvas, point.x, point.y, selected[row][column],
                            this.cellLabels[row][column], row, column);
                }
            }

            // Read on every draw, so turning the line off takes effect at the next repaint.
            boolean showLine = this.prefs.getBoolean("PATTERN_LINE", true);
            // Keeps the paint's current flag bit so setFilterBitmap can put it back after drawing.
            oldFilter = (this.bitmapPaint.getFlags() & 2) != 0;
            this.bitmapPaint.setFilterBitmap(true);
            float lastX = 0.0F;
            float lastY = 0.0F;
            boolean anyCell = false;
            if (showLine) {
                if (this.displayMode == PatternPictureDisplayMode.Wrong) {
                    this.linePaint.setColor(this.errorColor);
                } else {
                    this.linePaint.setColor(this.lineColor);
                }

                // The variables height and strokeWidth are reused here for the current cell's
                // centre x and y. The path is never rewound in this loop, so each drawPath also
                // paints every earlier segment again.
                for (int index = 0; index < cellCount; ++index) {
                    PatternCell cell = cells.get(index);
                    if (!selected[cell.row][cell.column]) {
                        break;
                    }

                    height = this.cellCenterX(cell.column);
                    strokeWidth = this.cellCenterY(cell.row);
                    anyCell = true;
                    if (index != 0) {
                        path.moveTo(lastX, lastY);
                        path.lineTo(height, strokeWidth);
                        canvas.drawPath(path, this.linePaint);
                    }

                    lastX = height;
                    lastY = strokeWidth;
                }
            }

            // anyCell stays false when the line setting is off, so the trailing segment is hidden
            // as well.
            if (anyCell && this.drawing) {
                path.rewind();
                path.moveTo(lastX, lastY);
                path.lineTo(this.lastTouchX, this.lastTouchY);
                canvas.drawPath(path, this.linePaint);
            }

            this.bitmapPaint.setFilterBitmap(oldFilter);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * A cell is active only if it is selected and the mode is Correct or Animate. An unknown mode
     * throws inside the try and is caught, so that cell is skipped.
     */
    private void drawCell(Canvas canvas, int left, int top, boolean cellSelected, String label, int row,
                          int column) {
        try {

            Bitmap bitmap = this.bitmapCache.get(label);
            boolean active = false;
            if (cellSelected) {
                if (this.displayMode != PatternPictureDisplayMode.Wrong) {
                    if (this.displayMode != PatternPictureDisplayMode.Correct
                            && this.displayMode != PatternPictureDisplayMode.Animate) {
                        throw new IllegalStateException("unknown display mode " + this.displayMode);
                    }

                    active = true;
                }
            } else {
                active = false;
            }

            float scaleX = this.cellWidth;
            float scaleY = this.cellHeight;
            // Scale factor relative to the reference bitmap: a 100 px bitmap in an 80 px cell with
            // bitmapScale 1 gives 80 / 100 * 1 * 0.9 = 0.72, a 72 px image.
            scaleX = scaleX / (float) this.bitmapWidth * this.bitmapScale * 0.9F;
            int offsetX = (int) ((this.cellWidth - (float) this.bitmapWidth) / 2.0F);
            int offsetY = (int) ((this.cellHeight - (float) this.bitmapHeight) / 2.0F);
            scaleY = scaleY / (float) this.bitmapHeight * this.bitmapScale * 0.9F;
            // The pre-operations apply first: the bitmap is scaled about its own centre and then
            // moved. With an 80 px cell and a 100 px bitmap, offsetX is -10, so the centre lands
            // at left - 10 + 50 = left + 40, the middle of the cell.
            this.bitmapMatrix.setTranslate((float) (left + offsetX), (float) (top + offsetY));
            this.bitmapMatrix.preTranslate((float) (this.bitmapWidth / 2),
                    (float) (this.bitmapHeight / 2));
            this.bitmapMatrix.preScale(scaleX, scaleY);
            this.bitmapMatrix.preTranslate((float) (-this.bitmapWidth / 2),
                    (float) (-this.bitmapHeight / 2));

            // Without a press listener the view paints the bitmap itself. When dimming is on,
            // active cells get alpha 150 and others 255; when it is off, the shared paint's alpha
            // is left as it is.
            if (this.digitPressListener == null) {
                if (this.dimInactive) {
                    if (active) {
                        this.bitmapPaint.setAlpha(150);
                    } else {
                        this.bitmapPaint.setAlpha(255);
                    }
                }

                canvas.drawBitmap(bitmap, this.bitmapMatrix, this.bitmapPaint);
            } else {
                // With a press listener set, no bitmap is painted here; the draw listener gets
                // each cell's position, size and scale on every draw.
                if (this.digitDrawListener != null) {
                    this.digitDrawListener.onDigitFirstDraw(row * 3 + column, left + offsetX,
                            top + offsetY, this.bitmapWidth, this.bitmapHeight, scaleX,
                            scaleY, bitmap);
                }

                // Fires only while the cell is active, so a Wrong display holds back the callback
                // until the pending flag is cleared by a reset.
                if (active && this.cellPending[row][column] && this.digitPressListener != null) {
                    this.cellPending[row][column] = false;
                    this.digitPressListener.onDigitPressed(row * 3 + column);
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * requestLayout makes onMeasure recompute the cell size and labelPoints; bitmaps are not
     * reloaded.
     */
    public void setScale(float scale) {
        this.scale = scale;
        this.requestLayout();
        this.invalidate();
    }

    /**
     * Receives the cell index, row * 3 + column, once after each cell is drawn as active.
     */
    public interface DigitPressListener {
        void onDigitPressed(int i);
    }

    /**
     * Called for every cell on every draw while a press listener is set, with the translation and
     * scale drawCell computed.
     */
    public interface DigitDrawListener {
        void onDigitFirstDraw(int i, int offsetX, int offsetY, int bitmapWidth, int bitmapHeight, float scaleX, float scaleY, Bitmap bitmap);
    }

    /**
     * Both list callbacks receive the view's own live selection list.
     */
    public interface PatternPictureListener {
        void onPatternStarted();

        void onPatternDetected(List<PatternCell> cells);

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> cells);
    }

    /**
     * drawCell treats Correct and Animate the same; Wrong turns the line the error colour and
     * leaves every cell inactive.
     */
    public enum PatternPictureDisplayMode {
        Correct,
        Animate,
        Wrong;

        private PatternPictureDisplayMode() {
        }
    }
}
