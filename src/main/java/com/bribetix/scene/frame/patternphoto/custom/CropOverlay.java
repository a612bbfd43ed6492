package com.bribetix.scene.frame.patternphoto.custom;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop area drawn over a crop image view. cropRect is in bitmap pixels, drawRect is cropRect
 * mapped through matrix into view pixels. The area keeps the aspect ratio it was set up with and
 * stays inside the image. Hit codes: 1 nothing, 2/4/8/16 left/right/top/bottom edge, 32 inside.
 */
public class CropOverlay {
    public enum ClipMode { RECT, RECT_CLIP, CIRCLE, TRIANGLE, DIAMOND, OCTAGON, OVAL, STAR, PENTAGON, LOVE, HEXAGON }

    public enum ModifyMode { None, Move, Grow }

    public static final int GROW_NONE = 1, GROW_LEFT_EDGE = 2, GROW_RIGHT_EDGE = 4, GROW_TOP_EDGE = 8,
            GROW_BOTTOM_EDGE = 16, MOVE = 32;
    private static final float HYSTERESIS = 20f, MIN_SIZE = 25f;

    private final View view;
    public Matrix matrix;
    public Rect drawRect;
    public RectF cropRect;
    private RectF imageRect;
    private float aspect;
    private ClipMode clipMode = ClipMode.RECT;
    private ModifyMode mode = ModifyMode.None;
    private boolean focused;
    private boolean visible = true;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();

    public CropOverlay(View view) {
        this.view = view;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);
        outlinePaint.setColor(Color.WHITE);
        dimPaint.setColor(0x88000000);
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, ClipMode clipMode) {
        this.matrix = new Matrix(m);
        this.imageRect = new RectF(imageRect);
        this.cropRect = cropRect;
        this.clipMode = clipMode;
        this.aspect = cropRect.width() / cropRect.height();
        drawRect = computeLayout();
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMode(ModifyMode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    public int getHit(float x, float y) {
        Rect r = computeLayout();
        boolean vertical = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
        boolean horizontal = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;
        int hit = GROW_NONE;
        if (Math.abs(r.left - x) < HYSTERESIS && vertical) hit |= GROW_LEFT_EDGE;
        if (Math.abs(r.right - x) < HYSTERESIS && vertical) hit |= GROW_RIGHT_EDGE;
        if (Math.abs(r.top - y) < HYSTERESIS && horizontal) hit |= GROW_TOP_EDGE;
        if (Math.abs(r.bottom - y) < HYSTERESIS && horizontal) hit |= GROW_BOTTOM_EDGE;
        if (hit != GROW_NONE) {
            hit &= ~GROW_NONE;
        } else if (r.contains((int) x, (int) y)) {
            hit = MOVE;
        }
        return hit;
    }

    /** Moves or grows by a distance given in view pixels. */
    public void handleMotion(int edge, float dx, float dy) {
        Rect r = computeLayout();
        if (edge == GROW_NONE || r.width() == 0 || r.height() == 0) {
            return;
        }
        float xDelta = dx * (cropRect.width() / r.width());
        float yDelta = dy * (cropRect.height() / r.height());
        if (edge == MOVE) {
            moveBy(xDelta, yDelta);
            return;
        }
        if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) xDelta = 0;
        if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) yDelta = 0;
        growBy(((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1) * xDelta, ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1) * yDelta);
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
        invalidate();
        view.invalidate();
    }

    private void growBy(float dx, float dy) {
        if (dx != 0) {
            dy = dx / aspect;
        } else {
            dx = dy * aspect;
        }
        RectF r = new RectF(cropRect);
        if (dx > 0 && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2;
            dy = dx / aspect;
        }
        if (dy > 0 && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2;
            dx = dy * aspect;
        }
        r.inset(-dx, -dy);
        if (r.width() < MIN_SIZE || r.height() < MIN_SIZE) {
            return;
        }
        r.offset(Math.max(0, imageRect.left - r.left), Math.max(0, imageRect.top - r.top));
        r.offset(Math.min(0, imageRect.right - r.right), Math.min(0, imageRect.bottom - r.bottom));
        cropRect.set(r);
        invalidate();
        view.invalidate();
    }

    public Rect getCropRect() {
        return new Rect(Math.round(cropRect.left), Math.round(cropRect.top), Math.round(cropRect.right), Math.round(cropRect.bottom));
    }

    private Rect computeLayout() {
        RectF r = new RectF(cropRect);
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    /** Recomputes drawRect from cropRect and the current matrix. */
    public void invalidate() {
        drawRect = computeLayout();
    }

    public void draw(Canvas canvas) {
        if (!visible || drawRect == null) {
            return;
        }
        Path path = new Path();
        RectF r = new RectF(drawRect);
        if (clipMode == ClipMode.CIRCLE || clipMode == ClipMode.OVAL) {
            path.addOval(r, Path.Direction.CW);
        } else {
            path.addRect(r, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), dimPaint);
        canvas.restore();
        outlinePaint.setColor(focused ? Color.WHITE : Color.GRAY);
        canvas.drawPath(path, outlinePaint);
    }

    /** 11 points of a five-pointed star (the first repeated last): row 0 x, row 1 y, from the centre. */
    public int[][] getStarPoints(int radius) {
        return polygon(radius, 10, radius * 0.382f);
    }

    /** 7 points of a hexagon (the first repeated last): row 0 x, row 1 y, from the centre. */
    public int[][] getHexagonPoints(int radius) {
        return polygon(radius, 6, radius);
    }

    private static int[][] polygon(int radius, int corners, float innerRadius) {
        int[][] points = new int[2][corners + 1];
        for (int i = 0; i <= corners; i++) {
            double angle = -Math.PI / 2 + 2 * Math.PI * i / corners;
            float len = i % 2 == 0 ? radius : innerRadius;
            points[0][i] = (int) Math.round(len * Math.cos(angle));
            points[1][i] = (int) Math.round(len * Math.sin(angle));
        }
        return points;
    }
}
