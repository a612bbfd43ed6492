/*
 * Turns touches on the displayed image into edits of a crop overlay and draws that overlay on top
 * of the image. On a touch down, the overlay's hit test picks between moving the crop area and
 * resizing it. Each later move sends the finger's offset since the last event to the overlay.
 * After each layout the overlay's matrix is refreshed from the view's image matrix. Until the
 * owning activity assigns highlightView, touches are consumed but change nothing.
 */
package com.bribetix.scene.frame.patternphoto.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CropImageView extends ImageViewTouchBase {
    /**
     * Hit code from the last touch down that struck the overlay. ACTION_UP sets it to 1, so moves
     * are ignored until a new hit.
     */
    int hitMode;
    /**
     * Position of the previous touch event, kept so each move can send only the change since then.
     */
    float lastX, lastY;
    CropOverlay highlightView = null;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The overlay maps crop coordinates through its own matrix, so after each layout it is
        // reset to the view's current image matrix and redrawn.
        if (displayedBitmap != null && highlightView != null) {
            highlightView.matrix.set(getImageMatrix());
            highlightView.invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (highlightView != null) {
                    // hit code 1: nothing touched, 32: inside the crop area (move), otherwise an edge (grow)
                    int hit = highlightView.getHit(event.getX(), event.getY());
                    if (hit != 1) {
                        hitMode = hit;
                        lastX = event.getX();
                        lastY = event.getY();
                        highlightView.setMode(hitMode == 32 ? CropOverlay.ModifyMode.Move : CropOverlay.ModifyMode.Grow);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (highlightView != null) {
                    highlightView.setMode(CropOverlay.ModifyMode.None);
                    hitMode = 1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (highlightView != null && hitMode != 1) {
                    // Sends the offset since the last event; for example, a finger going from
                    // (100,200) to (104,195) sends (4,-5). That point then becomes the reference
                    // for the next move.
                    highlightView.handleMotion(hitMode, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
        }
        // Returns true for every event so the view keeps receiving the rest of the gesture.
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // Painted after the image so the overlay sits on top of it.
            if (highlightView != null) {
                highlightView.draw(canvas);
            }
        } catch (Exception e) {
        }
    }

}
