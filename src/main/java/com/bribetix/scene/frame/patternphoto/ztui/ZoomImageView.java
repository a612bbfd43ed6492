/*
 * Displays a bitmap behind a crop frame and lets the user pan it with one finger and pinch-zoom it
 * with two, keeping the image edges outside the frame. onLayout derives the frame from the view
 * size, a margin dimension and ScreenConfig's screen ratio. onTouchEvent updates mode, scale and
 * the accumulated translation, and onDraw picks a draw method by mode, each rebuilding the matrix
 * before the outside of the frame is shaded and the frame outlined. The matrix, scale,
 * translation, scaled size and rects are public, exposing the current placement.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;

public class ZoomImageView extends View {
    /**
     * 当前视图状态
     */
    private int mode;
    /**
     * 原图
     */
    private Bitmap bitmap;
    /**
     * 用于对图片进行移动和缩放变换的矩阵
     */
    public Matrix matrix = new Matrix();
    /**
     * 畫面寬度
     */
    private int viewWidth;
    /**
     * 畫面高度
     */
    private int viewHeight;
    /**
     * 缩放比率
     */
    private float scaleRatio;
    /**
     * 初始化缩放比率
     */
    private float baseScale;
    /**
     * 缩放倍数
     */
    public float scale;
    /**
     * 双指中点X
     */
    private float midX;
    /**
     * 双指中点Y
     */
    private float midY;
    /**
     * 位移累计
     */
    public float totalTranslateX;
    /**
     * Together with totalTranslateX, this is the view position of the bitmap's top-left corner;
     * drawFitCenter and drawZoomed set it outright, and a drag adds its clamped step.
     */
    public float totalTranslateY;
    /**
     * 上次横向位移
     */
    private float deltaX;
    /**
     * 上次纵向位移
     */
    private float deltaY;
    /**
     * 上次的两指之间的距离,用于记录上次两指间距离
     */
    private double lastDistance;
    /**
     * 位图宽
     */
    public float scaledWidth;
    /**
     * 位图高
     */
    public float scaledHeight;

    /**
     * -1 marks no drag in progress, and the first move after it only records the starting point.
     */
    private float lastTouchX = -1, lastTouchY = -1;

    /**
     * These are the full vertical and horizontal margins; half of each lies on either side of the
     * crop frame.
     */
    public int topMargin;
    public int sideMargin;

    /**
     * Shaded by maskPaint in onDraw; onLayout gives it the same bounds as cropRect.
     */
    public RectF outerRect = new RectF();
    private Path clipPath = new Path();

    private final Paint borderPaint = new Paint();
    private final Paint maskPaint = new Paint();

    /**
     * Only the paints are set up here: a black shade at alpha 125 and a white 5 px anti-aliased
     * outline. Sizes wait for onLayout and the bitmap for setImageBitmap.
     */
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setARGB(125, 0, 0, 0);

        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(5);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
    }

    /**
     * mode 1 makes the next onDraw run drawFitCenter, which resets the scale, base scale and
     * translation for the new bitmap.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        mode = 1;
        invalidate();
    }

    /**
     * Read once when the view is built; onLayout uses its screenRatio.
     */
    private ScreenConfig screenConfig = ScreenConfig.getInstance();

    public RectF cropRect = new RectF();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The frame keeps the screen's aspect: its height is the view height less topMargin, its
        // width that height divided by screenRatio, and the leftover width is sideMargin. e.g. a
        // 1000 x 1600 view with margin 200 and ratio 1.75 gives a frame 800 wide, sideMargin 200,
        // and a frame spanning 100..900 by 100..1500.
        if (changed) {
            viewHeight = this.getHeight();
            viewWidth = this.getWidth();
            topMargin = this.getResources().getDimensionPixelSize(R.dimen.crop_image_height_margin);
            int screenHeightForCrop = (int) ((viewHeight - topMargin) / screenConfig.screenRatio);
            sideMargin = this.getWidth() - screenHeightForCrop;

            // sideMargin / 2 is integer division, so an odd margin leaves the extra pixel on the
            // right.
            cropRect.left = sideMargin / 2;
            cropRect.top = topMargin / 2;
            cropRect.right = viewWidth - cropRect.left;
            cropRect.bottom = viewHeight - cropRect.top;
            clipPath.reset();
            clipPath.addRect(cropRect, Path.Direction.CW);


            outerRect.left =  sideMargin / 2;
            outerRect.top = topMargin / 2;
            outerRect.right = viewWidth - outerRect.left;
            outerRect.bottom = viewHeight - outerRect.top;

            //清除了白边之后的尺寸大小
            viewHeight = viewHeight - topMargin;
            // From here on, viewWidth and viewHeight are the frame's size, not the view's; the
            // touch clamps and draw methods measure against them, offset by the half margins.
            viewWidth = viewWidth - this.sideMargin;

        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                // Lifting the last finger resets the drag start, so the next drag does not jump.
                lastTouchX = -1;
                lastTouchY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger drags. This computes and clamps this event's step and adds it to the
                // total. drawTranslated draws at the total.
                if (event.getPointerCount() == 1) {
                    float newX = event.getX();
                    float newY = event.getY();

                    //首次移动时记录起点，本次画面不动
                    if ((lastTouchX == -1 && lastTouchY == -1)) {
                        lastTouchX = newX;
                        lastTouchY = newY;
                    }
                    // mode 4 makes onDraw use drawTranslated.
                    mode = 4;
                    // On the first move the start point was just set, so both deltas are 0.
                    // Further on, an axis's step is zeroed if it would pull an image edge inside
                    // the frame; e.g. frame left 100, totalTranslateX 90 and deltaX 15 give 105 >
                    // 100, so deltaX becomes 0.
                    deltaX = newX - lastTouchX;
                    deltaY = newY - lastTouchY;
                    //如果图片向右已经挪移到极限，则禁止此手指滑动导致的向右继续挪移，向左同理
                    if (totalTranslateX + deltaX > sideMargin / 2) {//向右已超出极限
                        Log.d("ZoomImageView", "mTotalTranslateX" + totalTranslateX);
                        deltaX = 0;
                    } else if (sideMargin / 2 + viewWidth - (totalTranslateX + deltaX) > scaledWidth) {//向左已超出限限
                        // The frame's right edge is sideMargin / 2 + viewWidth, and the image's
                        // right edge must still reach it after the step.
                        deltaX = 0;
                    }
                    //如果图片向下已经挪移到极限，则禁止此手指滑动导致的向下继续挪移，向上同理
                    if (totalTranslateY + deltaY > topMargin / 2) {//向下已超出极限
                        Log.d("ZoomImageView", "mTotalTranslateY1" + totalTranslateY);
                        deltaY = 0;
                    } else if (topMargin / 2 + viewHeight - (totalTranslateY + deltaY) > scaledHeight) {//向上已超出限限
                        deltaY = 0;
                        Log.d("ZoomImageView", "mTotalTranslateY2" + totalTranslateY);
                    }


                    // A step that would pass an edge is dropped whole rather than trimmed, so a
                    // fast drag can stop short of the edge.
                    totalTranslateX += deltaX;
                    totalTranslateY += deltaY;
                    invalidate();
                    // The last point updates even when the step was zeroed, so moving back takes
                    // effect at once.
                    lastTouchX = newX;
                    lastTouchY = newY;
                } else if (event.getPointerCount() == 2) {
                    // The midpoint is the anchor that drawZoomed scales about; a span larger than
                    // the last applied one means spreading (mode 2), otherwise pinching (mode 3).
                    updateMidpoint(event);

                    double fingerDis = calcDistance(event);

                    if (fingerDis > lastDistance) {//伸展扩大
                        mode = 2;
                    } else {//收缩缩小
                        mode = 3;
                    }

                    //放大时图片未铺满或未达到初始比例的2倍，缩小时未低于初始比例的0.5倍，才进行缩放
                    if (mode == 2 && (scaledWidth < viewWidth || scaledHeight < viewHeight) || mode == 2 && scale < baseScale * 2 || mode == 3 && scale > baseScale / 2) {
                        // Scale changes by the ratio of finger spans; e.g. a span of 300 after 250
                        // gives 1.2, so scale 0.5 becomes 0.6. Zooming out stops at half of
                        // baseScale, and zooming in at twice it once the image covers the frame.
                        scaleRatio = (float) (fingerDis / lastDistance);
                        scale = scale * scaleRatio;

                        if (scaledWidth < viewWidth || scaledHeight < viewHeight) {//图片宽或高小于屏幕宽高
                            if (scaledWidth > viewWidth && scaledHeight > viewHeight) {
                                float mTempScale;
                                if (viewWidth / scaledWidth > viewWidth / scaledWidth) {
                                    mTempScale = viewWidth / scaledWidth;
                                } else {
                                    mTempScale = viewWidth / scaledWidth;
                                }

                                scale = scale * mTempScale;
                            }
                        } else if (mode == 2 && scale > baseScale * 2) {//放大不能超过初始比例的2倍
                            // An overshoot snaps to the limit; e.g. a baseScale of 0.5 caps scale
                            // at 1.0.
                            scale = baseScale * 2;
                        } else if (mode == 3 && scale < baseScale / 2) {//缩小不能低于初始比例的0.5倍
                            scale = baseScale / 2;
                        }
                        invalidate();
                        // Updated only when a scale is applied, so a blocked pinch keeps comparing
                        // against the last applied span.
                        lastDistance = fingerDis;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Sets the starting span, so the first pinch move has a span to compare
                    // against.
                    lastDistance = calcDistance(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The count still includes the finger being lifted, so 2 means one finger remains;
                // resetting the drag start keeps the view from jumping to that finger's position.
                if (event.getPointerCount() == 2) {
                    lastTouchX = -1;
                    lastTouchY = -1;
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The mode picks how the matrix is rebuilt; mode 0, before setImageBitmap, falls to the
        // default branch and draws with the existing matrix.
        switch (mode) {
            case 1: {
                drawFitCenter(canvas);
            }
            default: {
                //其他模式，原型显示
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, matrix, null);
                }
                break;
            }
            case 2:
            case 3: {
                //缩放模式
                drawZoomed(canvas);
                break;
            }
            case 4: {
                //位移模式
                drawTranslated(canvas);
                break;
            }
        }

        canvas.save();


        // The DIFFERENCE clip limits the shade to outside the frame; any exception is swallowed,
        // which leaves the shade unclipped.
        try {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        } catch (Exception ex) {
            // ignored when clipPath is not supported
        }
        canvas.drawRect(outerRect, maskPaint);

        // restore canvas
        // this is very important so that next time we don't clip the outer layer
        canvas.restore();

        // Drawn after restore, so the outline's stroke is not clipped.
        canvas.drawPath(clipPath, borderPaint);

    }

    /**
     * 伸展缩放时，图片画面刷新
     *
     * @param canvas
     */
    private void drawZoomed(Canvas canvas) {
        // The matrix is rebuilt from scale, then a translation is chosen per axis. If the image
        // was narrower or shorter than the frame it is centred on that axis; otherwise the
        // translation is scaled about the pinch midpoint and clamped so the image edges stay
        // outside the frame.
        if (bitmap != null) {
            matrix.reset();
            matrix.postScale(scale, scale);
            //图片实际宽度
            float mImageWidth = (bitmap.getWidth() * scale);
            //图片实际高度
            float mImageHeight = (bitmap.getHeight() * scale);
            //缩放时移动在的位置
            float moveX, deltaTranslateX, moveY, deltaTranslateY;
            //微调图片是显示位置，保证缩放后图片和缩放前中心点位置基本一致

            if (scaledWidth < viewWidth) {//缩放后宽度小于屏幕宽
                moveX = (viewWidth - mImageWidth) / 2 + sideMargin / 2.0F;
                Log.d("ZoomImageView", "translateX1 " + moveX);
            } else {//缩放后宽度大于屏幕宽
                // Scaling about midX keeps that point fixed; e.g. totalTranslateX 100, midX 400
                // and ratio 1.2 give 120 - 80 = 40.
                deltaTranslateX = totalTranslateX * scaleRatio + midX
                        * (1 - scaleRatio);

                // If the image's left edge would sit inside the frame, it is pinned to the frame's
                // left edge.
                if (deltaTranslateX > sideMargin / 2.0F) {
                    moveX = sideMargin / 2.0F;
                } else {
                    if (sideMargin / 2.0F + viewWidth - deltaTranslateX > mImageWidth) {//  缩放后，图片向左拖动的尺寸，由于太大导致窗口右边产生的空白
                        moveX = sideMargin / 2.0F + viewWidth - mImageWidth;//则让图片右边贴住裁剪框右边
                    } else {
                        moveX = deltaTranslateX;
                    }
                }
            }
            if (scaledHeight < viewHeight) {//缩放后高度小于屏幕高
                moveY = (viewHeight - mImageHeight) / 2 + topMargin / 2;
            } else {//缩放后高度大于屏幕高
                deltaTranslateY = totalTranslateY * scaleRatio + midY
                        * (1 - scaleRatio);

                if (deltaTranslateY > topMargin / 2) {//缩放后上边出现空白，则让图片上边贴住裁剪框上边
                    moveY = topMargin / 2;
                } else {
                    if (topMargin / 2  + viewHeight - deltaTranslateY > mImageHeight) {//缩放后，向上拖动的尺寸，由于太大导致，下边产生较大空白
                        moveY = topMargin / 2 + viewHeight - mImageHeight;//则让图片下边贴住裁剪框下边
                    } else {
                        moveY = deltaTranslateY;
                    }
                }
            }

            matrix.postTranslate(moveX, moveY);
            // The translation is replaced rather than accumulated, so the next drag starts from
            // the zoomed position.
            totalTranslateX = moveX;
            totalTranslateY = moveY;
            // Stored only after the translation is chosen, so the centring checks above compare
            // against the size from the previous draw.
            scaledWidth = mImageWidth;
            scaledHeight = mImageHeight;

            if (bitmap != null && !bitmap.isRecycled())
                canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * 位移时画面图片重绘
     *
     * @param canvas
     */
    private void drawTranslated(Canvas canvas) {
        // Draws at the total translation accumulated in onTouchEvent, keeping the current
        // scale.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(totalTranslateX, totalTranslateY);

        if (bitmap != null)
            canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * 在第一次加载图片时，自动对图片进行缩放和偏移，并且居中显示
     *
     * @param canvas
     */
    private void drawFitCenter(Canvas canvas) {
        // A bitmap that fits inside the frame is centred at scale 1; otherwise the side that
        // overflows more is fitted and the other axis centred. e.g. a 2000 x 1000 bitmap in an 800
        // x 1400 frame: 2.5 > 0.71, so scale is 0.4, height 400 and moveY (1400 - 400) / 2 + 100 =
        // 600.
        if (bitmap != null) {
            matrix.reset();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {//图片宽高都不大于控件宽高，则无需缩放，只需居中
                float moveX = (viewWidth - bitmapWidth) / 2.0F;
                float moveY = (viewHeight - bitmapHeight) / 2.0F;
                totalTranslateX = moveX + sideMargin / 2;
                totalTranslateY = moveY + topMargin / 2;
                matrix.postTranslate(totalTranslateX, totalTranslateY);
                // baseScale is the reference for the 0.5x and 2x pinch limits in onTouchEvent.
                baseScale = 1;
                scale = 1;
                scaledWidth = bitmapWidth;
                scaledHeight = bitmapHeight;
            } else if (bitmapWidth / (viewWidth * 1f) > bitmapHeight / (viewHeight * 1f)) {
                float scale = viewWidth / (bitmapWidth * 1f);
                matrix.postScale(scale, scale);
                float moveX = sideMargin / 2;
                float moveY = (viewHeight - bitmapHeight * scale) / 2 + topMargin / 2;
                matrix.postTranslate(moveX, moveY);
                totalTranslateY = moveY;
                totalTranslateX = moveX;
                baseScale = scale;
                this.scale = baseScale;
            } else {
                float scale = viewHeight / (bitmapHeight * 1f);
                matrix.postScale(scale, scale);
                float moveX = (viewWidth - bitmapWidth * scale) / 2 + sideMargin / 2;
                float moveY = topMargin / 2;
                matrix.postTranslate(moveX, moveY);
                totalTranslateX = moveX;
                totalTranslateY = moveY;
                baseScale = scale;
                this.scale = baseScale;

            }
            // Recomputed here because the two scaled branches don't set them.
            scaledWidth = baseScale * bitmapWidth;
            scaledHeight = baseScale * bitmapHeight;
            if (bitmap != null)
                canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * Span between the first two pointers; getX(1) needs a second pointer, and both callers check
     * for two.
     */
    private double calcDistance(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the point between the two fingers, which drawZoomed keeps fixed while scaling.
     */
    private void updateMidpoint(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);

        // 计算新的中点
        midX = (x0 + x1) / 2;
        midY = (y0 + y1) / 2;
    }
}
