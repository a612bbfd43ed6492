/*
 * Provides a horizontal paged view that either hands page snapping, page scrolling and scroll
 * computation to HorizontalPagedView or runs them itself, depending on the mode from
 * getScrollMode. The default mode is 1, which delegates everything. Only a subclass returning 0
 * gets its own Scroller with a ScrollInterpolator. In that mode snapToPage,
 * scrollToPageWithDuration and smoothScrollToPage all end in animateToPage, which picks the
 * target, duration and interpolator tension. While a drag is in progress, computeScroll eases the
 * scroll position toward the touch point.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public abstract class SmoothPagedView extends HorizontalPagedView {

    private float pageSnapVelocity;
    private float durationFactor;
    private Interpolator scrollInterpolator;

    int scrollMode;

    public SmoothPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        usePagingTouchSlop = false;
        // The value comes from scrollMode as it stands when the super constructor returns;
        // initScrollMode is what assigns the real mode.
        deferScrollUpdate = (scrollMode != 1);
    }

    protected int getScrollMode() {
        return 1;
    }

    @Override
    protected void initScrollMode() {
        super.initScrollMode();

        // The mode is read once here and cached, so later overrides of getScrollMode have no
        // effect until initScrollMode runs again.
        scrollMode = getScrollMode();

        // The interpolator and scroller created here are what animateToPage casts and drives; mode
        // 1 keeps the scroller set up by the superclass.
        if (scrollMode == 0) {
            pageSnapVelocity = 2500.0f;
            durationFactor = 0.4f;
            scrollInterpolator = new ScrollInterpolator();
            scroller = new Scroller(getContext(), scrollInterpolator);
        }
    }

    @Override
    protected void snapToPage() {
        if (scrollMode == 1) {
            super.snapToPage();
        } else {
            scrollToPageWithDuration(getPageNearestToCenterOfScreen(), 0);
        }
    }

    @Override
    protected void scrollToPageWithDuration(int whichPage, int duration) {
        if (scrollMode == 1) {
            super.scrollToPageWithDuration(whichPage, duration);
        } else {
            // In this mode the requested duration is ignored; animateToPage derives its own.
            animateToPage(whichPage, 0, true);
        }
    }

    private void animateToPage(int whichPage, int velocity, boolean setupInterpolator) {
        // Clamps the page to the child range, and counts a move to the current page as one page so
        // the duration and tension stay finite.
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        int numPageDelta = Math.max(1, Math.abs(whichPage - currentPage));
        int finalScroll = getScrollForPage(whichPage) - currentScrollX;
        // Both callers pass velocity 0, so the else branch runs: moving 2 pages gives (2 + 1) *
        // 100 + 100 = 400 ms.
        int pageDelta = (numPageDelta + 1) * 100;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (setupInterpolator) {
            ((ScrollInterpolator) scrollInterpolator).setDistance(numPageDelta);
        } else {
            ((ScrollInterpolator) scrollInterpolator).resetTension();
        }

        velocity = Math.abs(velocity);
        if (velocity > 0) {
            // With velocity 5000 and a base of 300, this gives 300 / (5000 / 2500) * 0.4 + 300 =
            // 360 ms.
            pageDelta = (int) (pageDelta / (velocity / pageSnapVelocity) * durationFactor + pageDelta);
        } else {
            pageDelta += 100;
        }

        startPageScroll(whichPage, finalScroll, pageDelta);
    }

    @Override
    protected void smoothScrollToPage(int page) {
        if (scrollMode == 1) {
            super.smoothScrollToPage(page);
        } else {
            animateToPage(page, 0, false);
        }
    }

    private static final float DECAY_CONSTANT = (float) (0.016 / Math.log(0.75));
    @Override
    public void computeScroll() {
        if (scrollMode == 1) {
            super.computeScroll();
        } else {
            // This only runs when the scroller has no animation step left and touchState is 1.
            if (!computeScrollHelper() && touchState == 1) {
                float curTime = System.nanoTime() / 1e9f;
                float t = curTime - smoothingTime;

                float gap = touchX - currentScrollX;

                // exponential decay of the remaining distance over elapsed time
                float c = (float) Math.exp(t / DECAY_CONSTANT);

                // After one 16 ms frame c is 0.75, so the view moves 75% of the gap toward touchX;
                // longer frames give a smaller c.
                scrollTo(Math.round(gap * c + currentScrollX), getScrollY());

                smoothingTime = curTime;

                // Redraws continue only while the view is more than one pixel from touchX, so the
                // easing stops on its own.
                if (gap > 1 || gap < -1) {
                    invalidate();
                }
            }
        }
    }

    /**
     * Uses an overshoot curve f(t) = s²((T + 1)s + T) + 1 with s = t − 1. It gives 0 at t = 0 and
     * 1 at t = 1, and with a positive tension T it rises above 1 before settling.
     */
    public static class ScrollInterpolator implements Interpolator {
        private float tension = 1.3f;

        public void setDistance(int distance) {
            // Longer jumps overshoot less: a 2-page move gets tension 0.65, and a distance of 0 or
            // less falls back to 1.3.
            tension = distance > 0 ? 1.3f / distance : 1.3f;
        }

        public void resetTension() {
            // With tension 0 the curve is a plain cubic ease-out, 1 + (t − 1)³, with no overshoot.
            tension = 0f;
        }

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * ((tension + 1) * t + tension) + 1.0f;
        }
    }
}
