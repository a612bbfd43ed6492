/*
 * Draws rain inside a circle: twenty drops with random positions and speeds of 50 to 99 px fall
 * down the view, and a mask bitmap drawn over them paints the dialog background color everywhere
 * except a circular hole. While running, a posted runnable invalidates every 100 ms and each
 * onDraw advances every drop, so motion speed follows the redraw rate. Size changes rebuild the
 * mask and scatter the drops; detaching recycles both bitmaps and attaching decodes or builds them
 * again.
 */
package com.bribetix.scene.frame.patternphoto.ztui.boost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;

import java.util.Random;

public class CircleRainyView extends View {

    private Paint paint;
    private Bitmap raindropBitmap;
    private Bitmap maskBitmap;

    private Raindrop[] drops;
    private final int dropCount = 20;

    private final Random random = new Random();
    private final int minRadius = 50;
    private final int radiusRange = 50;

    private final Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Reposts itself, forming a loop that only removeCallbacks in start or stop breaks.
            postDelayed(this, 100);
        }
    };

    private boolean running;

    public CircleRainyView(Context context) {
        this(context, null);
    }

    public CircleRainyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRainyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drops = new Raindrop[dropCount];
        initResources();
    }

    private void initResources() {
        raindropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_raindrop);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Mask and drops depend on the new size, so both are redone on every size change; the mask's
     * diameter is the view width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 用于绘制圆形遮罩
        createMask();
        // 初始化raindrop
        initDrops(w, h);
    }

    private void createMask() {
        // The full-size bitmap is filled with the background color and cut by createMaskBitmap
        // into a width-by-width square that replaces it in maskBitmap.
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        maskBitmap.eraseColor(getResources().getColor(R.color.dialog_wllpaper_set_finished_bg));
        maskBitmap = createMaskBitmap(maskBitmap, getWidth(), PorterDuff.Mode.SRC_OUT);
    }

    private void initDrops(int w, int h) {
        // Random.nextInt throws for a zero bound, so w and h must both be positive here.
        for (int i = 0; i < dropCount; i++) {
            drops[i] = new Raindrop(random.nextInt(w), random.nextInt(h), minRadius + random.nextInt(radiusRange));
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // Removing first keeps repeated start calls from running two redraw loops at once, which
        // would double the fall speed.
        removeCallbacks(invalidateRunnable);
        running = true;
        invalidate();
        postDelayed(invalidateRunnable, 100);
    }

    public void stop() {
        // With running false, onDraw returns before drawing anything, mask included.
        running = false;
        removeCallbacks(invalidateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycled bitmaps are nulled so onAttachedToWindow knows to recreate them.
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (raindropBitmap != null && !raindropBitmap.isRecycled()) {
            raindropBitmap.recycle();
            raindropBitmap = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (raindropBitmap == null) {
            raindropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_raindrop);
        }
        // The mask needs a known size; if the view has none yet, onSizeChanged builds it later.
        if (maskBitmap == null && getWidth() > 0 && getHeight() > 0) {
            createMask();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }

        // 下落
        for (int i = 0; i < dropCount; i++) {
            // 下落到底部，重新定位
            if (drops[i].position.y >= getHeight()) {
                // A drop at or past the bottom restarts at y 0 with a new random x and is not
                // advanced this frame.
                drops[i].setPosition(random.nextInt(getWidth()), 0);
            } else {
                // E.g. a drop at y 300 with speed 70 is drawn at 370; with the 100 ms loop that is
                // about 700 px per second.
                drops[i].setPosition(drops[i].position.x, drops[i].position.y + drops[i].speed);
            }

            // Drops are drawn first and the mask last, so only the parts of drops inside the
            // circle stay visible.
            canvas.drawBitmap(raindropBitmap, drops[i].position.x, drops[i].position.y, paint);
        }

        // 绘制遮罩层
        canvas.drawBitmap(maskBitmap, 0, 0, null);
    }

    /**
     * 创建一个mask
     *
     * @param source       原图
     * @param diameter     直径
     * @param paintXfermod xfermod
     * @return mask
     */
    private Bitmap createMaskBitmap(Bitmap source, int diameter, PorterDuff.Mode paintXfermod) {
        // Draws an opaque circle filling a diameter-sized square, then draws source with the given
        // mode; with SRC_OUT the source survives only where the circle is absent, leaving source
        // color outside and a transparent hole inside.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap mask = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(paintXfermod));
        canvas.drawBitmap(source, 0, 0, paint);
        return mask;
    }

    /**
     * Mutable drop state: setPosition updates position in place, and speed is the y step per
     * redraw.
     */
    class Raindrop {
        public PointF position;
        public float speed;

        public Raindrop(float x, float y, float speed) {
            position = new PointF(x, y);
            this.speed = speed;
        }

        public void setPosition(float x, float y) {
            position.x = x;
            position.y = y;
        }
    }
}
