package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.activity.password.pattern.PatternConfig;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern grid: the finger joins cells into a pattern, which goes to the listener when the
 * finger lifts. Cells show the chosen pattern look (normal and pressed pictures), or plain rings
 * when there is none. On the lock screen the line follows the PATTERN_LINE setting.
 */
public class LockPatternView extends View {

    public interface PatternListener {
        void onPatternStart();

        void onPatternDetected(List<PatternCell> pattern);

        void onPatternCleared();

        void onPatternCellAdded(List<PatternCell> pattern);
    }

    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    private final ArrayList<PatternCell> pattern = new ArrayList<>(9);
    private final boolean[][] selected = new boolean[3][3];
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cellRect = new RectF();
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean drawing;
    private boolean lockScreen;
    private float scale = 1f;
    private float touchX;
    private float touchY;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private final BasedPreferences prefs;
    private final int lineColor;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = new BasedPreferences(LockerApplication.getInstance());
        lineColor = prefs.getInt("PLUGIN_CALENDAR_COLOR", Color.WHITE);
        cellPaint.setStyle(Paint.Style.STROKE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Loads the saved pattern look. On the lock screen (lockScreen true) the line is hidden when
     * PATTERN_LINE is off. scale sizes the cells' pictures.
     */
    public void configure(boolean lockScreen, float scale) {
        this.lockScreen = lockScreen;
        this.scale = scale;
        release();
        String source = LockStyleConfig.getInstance(getContext()).lockPatternSource;
        normalBitmap = LockerUtils.decodePatternBitmap(source, LockerUtils.getPtInNormalPath(getContext()),
                LockerUtils.getPtNormalPath(getContext()));
        pressedBitmap = LockerUtils.decodePatternBitmap(source, LockerUtils.getPtInPressedPath(getContext()),
                LockerUtils.getPtPressedPath(getContext()));
        invalidate();
    }

    /** Shows a look picked in the pattern-style screen before it is saved. */
    public void setPatternStyle(PatternConfig config) {
        release();
        if (config.getResourceType() == 1001) {
            normalBitmap = BitmapFactory.decodeResource(getResources(), config.getNormalResource());
            pressedBitmap = BitmapFactory.decodeResource(getResources(), config.getPressedResource());
        } else {
            normalBitmap = BitmapFactory.decodeFile(config.getOnlineNormal());
            pressedBitmap = BitmapFactory.decodeFile(config.getOnlinePressed());
        }
        invalidate();
    }

    public void release() {
        if (normalBitmap != null) {
            normalBitmap.recycle();
            normalBitmap = null;
        }
        if (pressedBitmap != null) {
            pressedBitmap.recycle();
            pressedBitmap = null;
        }
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        drawing = false;
        invalidate();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    /** The free cell under the point; a touch must fall within 70% of the cell around its centre. */
    private PatternCell cellAt(float x, float y) {
        float size = cellSize();
        if (size <= 0) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / size);
        int row = (int) ((y - getPaddingTop()) / size);
        if (row < 0 || row > 2 || column < 0 || column > 2 || selected[row][column]) {
            return null;
        }
        if (Math.hypot(x - centerX(column), y - centerY(row)) > size * 0.35f) {
            return null;
        }
        return PatternCell.of(row, column);
    }

    private void addCell(PatternCell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(pattern);
        }
    }

    /** Adds the cell under the point, and first the cell jumped over on the way to it. */
    private PatternCell detectAndAdd(float x, float y) {
        PatternCell cell = cellAt(x, y);
        if (cell == null) {
            return null;
        }
        if (!pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                PatternCell middle = PatternCell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!selected[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        return cell;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                if (detectAndAdd(touchX, touchY) != null) {
                    drawing = true;
                    if (listener != null) {
                        listener.onPatternStart();
                    }
                } else if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void moveTo(float x, float y) {
        boolean wasEmpty = pattern.isEmpty();
        if (detectAndAdd(x, y) != null && wasEmpty) {
            drawing = true;
            if (listener != null) {
                listener.onPatternStart();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        if (size <= 0) {
            return;
        }
        int color = displayMode == DisplayMode.Wrong ? Color.RED : lineColor;
        cellPaint.setStrokeWidth(size * 0.04f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float half = size * 0.3f * scale;
                cellRect.set(centerX(column) - half, centerY(row) - half, centerX(column) + half,
                        centerY(row) + half);
                Bitmap bitmap = selected[row][column] ? pressedBitmap : normalBitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, null, cellRect, null);
                } else {
                    cellPaint.setColor(selected[row][column] ? color : Color.LTGRAY);
                    canvas.drawOval(cellRect, cellPaint);
                }
            }
        }
        if (lockScreen && !prefs.getBoolean("PATTERN_LINE", true)) {
            return;
        }
        linePaint.setColor(color);
        linePaint.setAlpha(160);
        linePaint.setStrokeWidth(size * 0.06f);
        for (int i = 1; i < pattern.size(); i++) {
            PatternCell a = pattern.get(i - 1);
            PatternCell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        if (drawing && !pattern.isEmpty()) {
            PatternCell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
    }
}
