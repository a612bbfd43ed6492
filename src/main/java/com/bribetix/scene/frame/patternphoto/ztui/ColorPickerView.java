/*
 * Draws a fixed 200×200 hue ring and reports the color under the finger while it moves. The same
 * colors array feeds both the SweepGradient that paints the ring and interpolateColor, which maps
 * a touch angle back to a color. Because both use that one array, changing it changes the ring and
 * the picked colors together. A listener must be set before the first drag, because onTouchEvent
 * calls it unconditionally.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

	private Paint paint;
	private ColorChangeListener listener;
	private int currentColor;
	private int[] colors;

	public ColorPickerView(Context ctx) {
		super(ctx);
		colors = new int[] {
				0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
				0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		// The gradient is centered at the origin, and onDraw translates the canvas to the view's
		// center to match.
		Shader shader = new SweepGradient(0, 0, colors, null);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(32);
	}

	public void setChangeListener(ColorChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Pulls the radius in by half the 32 px stroke (100 - 16 = 84), so the ring stays inside
		// the 200 px box.
		float r = 100 - paint.getStrokeWidth() * 0.5f;
		
		canvas.translate(100, 100);
		canvas.drawOval(new RectF(-r, -r, r, r), paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(200, 200);
	}

	private int interpolate(int a, int b, float t) {
		// Linear step rounded to an int, e.g. a=255, b=0, t=0.5 gives 255 + round(-127.5) = 128.
		return a + Math.round(t * (b - a));
	}

	private int interpolateColor(int[] colors, float unit) {
		if (unit <= 0)
			return colors[0];
		if (unit >= 1)
			return colors[colors.length - 1];
		// Scales the fraction across the six segments between seven colors; unit 0.25 gives p =
		// 1.5, so i = 1 with a remainder of 0.5, which blends magenta and blue into argb(255, 128,
		// 0, 255).
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;
		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
		int r = interpolate(Color.red(c0), Color.red(c1), p);
		int g = interpolate(Color.green(c0), Color.green(c1), p);
		int b = interpolate(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch coordinates are shifted to the same center as the translated canvas.
		float x = event.getX() - 100;
		float y = event.getY() - 100;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// angle around the center as a fraction of a full turn, in [0, 1)
			float angle = (float) Math.atan2(y, x) / 6.283185F;
			// atan2 returns values in (-π, π], so negative fractions are wrapped into range by
			// adding one.
			float unit = angle < 0 ? angle + 1 : angle;
			// update the current color
			currentColor = interpolateColor(colors, unit);
			listener.onColorChanged(currentColor);
			// force a redraw
			invalidate();
			break;
		default:
			break;
		}
		// Consumes every event so that ACTION_MOVE events keep arriving after ACTION_DOWN.
		return true;
	}

	public static interface ColorChangeListener {
		void onColorChanged(int color);
	}

}
