/*
 * Shows a zoomable, pannable image with crop overlays drawn on top, and keeps each overlay's
 * matrix in step with every zoom, pan and layout. A touch grabs the first overlay whose hit test
 * reports an edge and feeds it finger deltas. On release, the view zooms so that overlay fills a
 * fixed share of it, then pans it back inside the bounds. Touches are refused while the host
 * CropActivity is saving.
 */
package com.bribetix.scene.frame.patternphoto.activity.wallpaper.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bribetix.scene.frame.patternphoto.custom.CropOverlay;
import com.bribetix.scene.frame.patternphoto.custom.ImageViewTouchBase;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {

	int activeEdge;
	CropOverlay activeHighlight;
	ArrayList<CropOverlay> highlights = new ArrayList<CropOverlay>();
	Context host;
	private int pointerId;
	private float lastX, lastY;
	
	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Overlays are re-synced only once a bitmap is shown, and a focused overlay is zoomed
		// again so it stays framed after a size change.
		if(displayedBitmap.getBitmap() != null){
			for(CropOverlay hl : highlights){
				hl.matrix.set(getUnrotatedMatrix());
				hl.invalidate();
				if(hl.isFocused())
					zoomToHighlight(hl);
			}
		}
	}

	@Override
	protected void zoomTo(float scale, float centerX, float centerY){
		super.zoomTo(scale, centerX, centerY);
		for(CropOverlay hl : highlights){
			hl.matrix.set(getUnrotatedMatrix());
			hl.invalidate();
		}
	}
	
	@Override
	protected void postTranslate(float dx, float dy){
		super.postTranslate(dx, dy);
		for(CropOverlay hl : highlights){
			hl.matrix.postTranslate(dx, dy);
			hl.invalidate();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// host must be a CropActivity, or this cast throws.
		CropActivity crop = (CropActivity)host;
		if(crop.isSaving()) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			/* the first highlight that is hit grabs the event; 1 means not hit, 32 means move */
			for(CropOverlay hl : highlights){
				int edge = hl.getHit(event.getX(), event.getY());
				if(edge != 1){
					this.activeEdge = edge;
					this.activeHighlight = hl;

					this.lastX = event.getX();
					this.lastY = event.getY();
					this.pointerId = event.getPointerId(event.getActionIndex());
					activeHighlight.setMode(edge == 32 ? 
							CropOverlay.ModifyMode.Move : CropOverlay.ModifyMode.Grow);
					// This break only leaves the loop, so no later overlay is tested once one has
					// grabbed the touch.
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(activeHighlight != null && event.getPointerId(event.getActionIndex()) == pointerId){
				activeHighlight.handleMotion(this.activeEdge, event.getX() - lastX, event.getY() - lastY);
				this.lastX = event.getX();
				this.lastY = event.getY();
			}
			if(getScale() == 1) center();
			break;
		case MotionEvent.ACTION_UP:
			if(activeHighlight != null){
				zoomToHighlight(activeHighlight);
				activeHighlight.setMode(CropOverlay.ModifyMode.None);
			}
			activeHighlight = null;
			center();
			break;
		}
		return true;
	}
	
	private void keepInside(CropOverlay highlight){
		Rect rect = highlight.drawRect;
		
		// A positive deltaX means the rect sticks out past the left edge, and a negative
		// deltaXRight means it sticks out past the right edge; the left side wins when both apply.
		// With getLeft 0 and rect.left -20, deltaX is 20 and the view pans 20 right.
		int deltaX = Math.max(0, getLeft() - rect.left);
		int deltaXRight = Math.min(0, getRight() - rect.right);

		int deltaY = Math.max(0, getTop() - rect.top);
		int deltaYBottom = Math.min(0, getBottom() - rect.bottom);
		
		deltaX = deltaX == 0 ? deltaXRight : deltaX;
		deltaY = deltaY == 0 ? deltaYBottom : deltaY;
		
		if(deltaX != 0 || deltaY != 0){
			panBy(deltaX, deltaY);
		}
	}
	
	private void zoomToHighlight(CropOverlay highlight){
		final float margin = 0.6f;

		Rect rect = highlight.drawRect;

		float w = rect.width(), h = rect.height();
		// Targets a rect that fills 60% of the view in its tighter direction. For a 1000x800 view
		// and a 250x400 rect, the factors are 2.4 and 1.2, so 1.2 is used. At scale 2 that gives a
		// target of 2.4, which is kept because it is at least 1; (2.4-2)/2.4 is about 0.17, above
		// 0.1, so the view zooms.
		float dw = getWidth()/w*margin, dh = getHeight()/h*margin;
		float newScale = Math.min(dw, dh);
		
		newScale = getScale() * newScale;
		newScale = Math.max(1.0f, newScale);
		
		if(Math.abs(newScale - getScale())/newScale > 0.1){
			final float[] coordinates = new float[] { highlight.cropRect.centerX(), highlight.cropRect.centerY() };
			getUnrotatedMatrix().mapPoints(coordinates);
			
			zoomTo(newScale, coordinates[0], coordinates[1], 300f);
		}
		
		keepInside(highlight);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for(CropOverlay hl : highlights){
			hl.draw(canvas);
		}
	}
	
	public void addHighlight(CropOverlay hl){
		highlights.add(hl);
		invalidate();
	}
	
}
