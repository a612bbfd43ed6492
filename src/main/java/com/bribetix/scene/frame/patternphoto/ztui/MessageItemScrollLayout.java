/*
 * A RelativeLayout that lets a child content view be dragged sideways and then animates it to an
 * open, close or rest outcome. dispatchTouchEvent records the down point and marks a swipe once
 * horizontal travel passes the touch slop while vertical travel stays inside it. onTouchEvent then
 * scrolls the content by each move delta, fades two icons by drag fraction, and calls settle on
 * release. settle picks openMenu, closeMenu or resetPosition from the scroll offset; these start
 * the Scroller that computeScroll applies frame by frame, and open or close also post
 * onStateChanged to the subclass.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public abstract class MessageItemScrollLayout extends RelativeLayout {

    /**
     * Extra delay before the layout is marked interactive again after an animation
     */
    private static final int INTERACTION_CUSHION_MS = 500;

    /**
     * Upper bound for the settle scroll distance, also used as its duration
     */
    private static final int MAX_SCROLL_DURATION_MS = 500;

    /**
     * 菜单宽度
     */
    int menuWidth = ScreenConfig.getInstance().screenWidth;

    /**
     * Set the first time a drag's scroll magnitude reaches snapThreshold, so the haptic tick fires
     * once per drag; cleared on up or cancel.
     */
    private boolean thresholdReached = false;

    /**
     * 滑动触发打开/关闭的距离阈值
     */
    private int snapThreshold = menuWidth * 1 / 4;

    /**
     * OPEN is set by openMenu, CLOSE by closeMenu until its animation ends, and NORMAL by
     * resetPosition or by the end of a close.
     */
    public enum SwipeState {
        OPEN, NORMAL, CLOSE
    }

    SwipeState state = SwipeState.NORMAL;

    /**
     * Drives the settle and hint animations; computeScroll copies its offsets onto contentView.
     */
    private Scroller scroller;
    private View contentView;
    private int touchSlop;
    /**
     * Holds the down point in dispatchTouchEvent; while swiping, onTouchEvent moves it to the last
     * move x so each MOVE scrolls only by the increment.
     */
    private int downX;
    private int downY;
    /**
     * Once set, stays true until onTouchEvent sees UP or CANCEL.
     */
    private boolean swiping = false;
    private boolean interactive = true;

    private ImageView closeImage;
    private ImageView openImage;

    /**
     * Receives true after an open animation's delay and false after a close's.
     */
    abstract public void onStateChanged(boolean open);

    public MessageItemScrollLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();

                if (!scroller.isFinished()) {
                    return super.dispatchTouchEvent(event);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float xDiff = Math.abs(event.getX() - downX);
                float yDiff = Math.abs(event.getY() - downY);
                // With a slop of 8 px, a move of 20 px across and 3 px down starts a swipe; 20
                // across and 10 down does not.
                if (xDiff > touchSlop && yDiff < touchSlop) {
                    swiping = true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a detected swipe, events get the normal RelativeLayout handling.
        if (!swiping) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                settle();
                swiping = false;
                thresholdReached = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                int moveX = (int) event.getX();
                // Moving the finger left gives a positive delta. For example, downX 300 and move
                // 280 give deltaX 20, which raises scrollX and shifts the content left, toward
                // close; a negative scrollX is toward open.
                int deltaX = downX - moveX;
                downX = moveX;
                contentView.scrollBy(deltaX, 0);

                int scrollX = contentView.getScrollX();
                updateAlpha(scrollX);

                // With menuWidth 1080, snapThreshold is 270, so the tick fires when the content is
                // 270 px off in either direction.
                if(!thresholdReached && Math.abs(scrollX) >= snapThreshold) {
                    thresholdReached = true;
                    performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING |
                                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                }
                break;
            }
            default:
                break;
        }

        // While swiping, every event is consumed.
        return true;
    }

    /**
     * Clears interactive and restores it after duration plus the 500 ms cushion.
     */
    private void blockInput(int duration) {
        interactive = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                interactive = true;
            }
        }, duration + INTERACTION_CUSHION_MS);
    }

    private void dispatchAfter(int delay, final boolean open) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onStateChanged(open);
            }
        }, delay);
    }

    /**
     * Here x is at most -snapThreshold. With menuWidth 1080 and x -400, dx is min(680, 500) = 500.
     * The content scrolls from -400 to -900 over 1000 ms, onStateChanged(true) posts after 500 ms,
     * and input is blocked for 1500 ms.
     */
    private void openMenu(int x) {
        state = SwipeState.OPEN;
        int dx = Math.min(menuWidth + x, MAX_SCROLL_DURATION_MS);
        int duration = Math.abs(dx);
        scroller.startScroll(contentView.getScrollX(), 0, -dx, 0, duration * 2);
        // Shows the open icon fully at once instead of tracking the animation.
        updateAlpha(-menuWidth);
        postInvalidate();

        dispatchAfter(duration, true);
        blockInput(duration*2);
    }

    /**
     * Here x is at least snapThreshold. With x 400, dx is min(680, 500) = 500, so the content
     * scrolls from 400 to 900 over 500 ms and onStateChanged(false) posts after 500 ms.
     */
    private void closeMenu(int x) {
        state = SwipeState.CLOSE;
        int dx = Math.min(menuWidth - x, MAX_SCROLL_DURATION_MS);
        int duration = Math.abs(dx);
        scroller.startScroll(contentView.getScrollX(), 0, dx, 0, duration);
        updateAlpha(menuWidth);
        postInvalidate();

        dispatchAfter(duration, false);
        blockInput(duration);
    }

    /**
     * Scrolls back to 0 with no callback. With x 100 this takes 100 ms; with x -100, dx is -100
     * and the duration is again 100 ms.
     */
    private void resetPosition(int x) {
        state = SwipeState.NORMAL;
        int dx = Math.min(x, MAX_SCROLL_DURATION_MS);
        int duration = Math.abs(dx);
        scroller.startScroll(x, 0, -x, 0, duration);
        invalidate();
        resetAlpha();
    }

    /**
     * Restarts from scrollX -menuWidth, with the content shifted fully right, and slides it back
     * to 0 over 500 ms; it is reached from computeScroll when a close finishes.
     */
    protected void playHint() {
        stopScroll();
        scroller.startScroll(-menuWidth, 0, menuWidth, 0, 500);
    }

    /**
     * Stop on-going scroll.
     */
    private void stopScroll() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            contentView.scrollTo(0, 0);
        }
    }

    /**
     * With a threshold of 270, x 300 closes, x -300 opens, and x 100 springs back.
     */
    private void settle() {
        int x = contentView.getScrollX();
        if (x >= snapThreshold) {
            closeMenu(x);
        } else if (x <= -snapThreshold) {
            openMenu(x);
        } else {
            resetPosition(x);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            // When the animation ends, both icons go transparent. A finished close switches to
            // NORMAL and plays the hint; any other finish snaps the content to 0, including a
            // finished open.
            if (scroller.isFinished()) {
                resetAlpha();
                if (state == SwipeState.CLOSE) {
                    state = SwipeState.NORMAL;
                    playHint();
                } else {
                    contentView.scrollTo(0, 0);
                }
            }
        }
    }

    private void updateAlpha(int x) {
        // The fraction is relative to menuWidth. With width 1080, x -540 sets the open icon to 0.5
        // and x 270 sets the close icon to 0.25; zero goes to the close icon.
        float percent = x / (menuWidth * 1.0f);
        if (percent < 0) {
            setOpen(Math.abs(percent));
        } else {
            setClose(percent);
        }
    }

    private void resetAlpha() {
        setOpen(0.0f);
        setClose(0.0f);
    }

    private void setOpen(float alpha) {
        openImage.setAlpha(alpha);
    }

    private void setClose(float alpha) {
        closeImage.setAlpha(alpha);
    }

}
