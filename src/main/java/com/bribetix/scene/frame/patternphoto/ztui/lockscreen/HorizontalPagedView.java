package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * Pages laid side by side, one screen wide each, moved by horizontal drags and flings. touchState
 * is 0 at rest and 1 while a drag scrolls the pages.
 */
public abstract class HorizontalPagedView extends WorkSpace {
    private static final int PAGE_SNAP_DURATION = 550;
    private static final int FLING_THRESHOLD_VELOCITY = 500;

    protected Scroller scroller;
    protected int currentPage;
    protected int currentScrollX;
    protected int touchState;
    protected float touchX;
    protected float smoothingTime;
    protected boolean usePagingTouchSlop = true;
    protected boolean deferScrollUpdate;

    private int nextPage = -1;
    private boolean userScroll;
    private float lastMotionX, downMotionX, downMotionY;
    private int touchSlop, pagingTouchSlop;
    private VelocityTracker velocityTracker;

    public HorizontalPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        initScrollMode();
    }

    protected void initScrollMode() {
        scroller = new Scroller(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed && scroller.isFinished()) {
            scrollTo(getScrollForPage(currentPage), 0);
        }
    }

    @Override
    public void setCurrentPage(int page) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(getScrollForPage(currentPage), 0);
        pageSelected(false);
    }

    public void resetToDefaultPage() {
        touchState = 0;
    }

    protected void onPageSelected(int pageIndex, boolean userSelect) {
    }

    @Override
    protected boolean isCurrentScreen(int screenId) {
        return scroller.isFinished() && screenOrder.get(currentPage, -1) == screenId;
    }

    private void pageSelected(boolean userSelect) {
        onPageSelected(currentPage, userSelect);
        if (interactListener != null) {
            interactListener.onScreenSelected(currentPage);
        }
    }

    protected int getScrollForPage(int page) {
        return page * getWidth();
    }

    protected int getPageNearestToCenterOfScreen() {
        int width = getWidth();
        if (width == 0) {
            return currentPage;
        }
        int page = (getScrollX() + width / 2) / width;
        return Math.max(0, Math.min(page, getChildCount() - 1));
    }

    protected void snapToPage() {
        scrollToPageWithDuration(getPageNearestToCenterOfScreen(), PAGE_SNAP_DURATION);
    }

    protected void scrollToPageWithDuration(int whichPage, int duration) {
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        startPageScroll(whichPage, getScrollForPage(whichPage) - getScrollX(),
                duration > 0 ? duration : PAGE_SNAP_DURATION);
    }

    @Override
    protected void smoothScrollToPage(int page) {
        userScroll = false;
        scrollToPageWithDuration(page, PAGE_SNAP_DURATION);
    }

    /** Scrolls delta pixels over duration ms, then selects whichPage. */
    protected void startPageScroll(int whichPage, int delta, int duration) {
        nextPage = whichPage;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        scroller.startScroll(getScrollX(), 0, delta, 0, duration);
        invalidate();
    }

    /** Advances a running page scroll; true while one runs or has just ended. */
    protected boolean computeScrollHelper() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
            return true;
        } else if (nextPage != -1) {
            currentPage = nextPage;
            nextPage = -1;
            pageSelected(userScroll);
            userScroll = false;
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        currentScrollX = l;
        int width = getWidth();
        if (interactListener != null && width > 0) {
            interactListener.onScreenScrolled(currentPage, (l - getScrollForPage(currentPage)) / (float) width);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = downMotionX = ev.getX();
                downMotionY = ev.getY();
                touchState = scroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = usePagingTouchSlop ? pagingTouchSlop : touchSlop;
                float dx = Math.abs(ev.getX() - downMotionX);
                if (dx > slop && dx > Math.abs(ev.getY() - downMotionY)) {
                    touchState = 1;
                    lastMotionX = ev.getX();
                    touchX = getScrollX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = 0;
                break;
        }
        return touchState != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = downMotionX = ev.getX();
                touchX = getScrollX();
                smoothingTime = System.nanoTime() / 1e9f;
                break;
            case MotionEvent.ACTION_MOVE:
                touchState = 1;
                float delta = lastMotionX - ev.getX();
                lastMotionX = ev.getX();
                int max = getScrollForPage(getChildCount() - 1);
                touchX = Math.max(0, Math.min(touchX + delta, max));
                if (deferScrollUpdate) {
                    smoothingTime = System.nanoTime() / 1e9f;
                    invalidate();
                } else {
                    scrollTo((int) touchX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getXVelocity();
                userScroll = true;
                if (velocity > FLING_THRESHOLD_VELOCITY && currentPage > 0) {
                    scrollToPageWithDuration(currentPage - 1, PAGE_SNAP_DURATION);
                } else if (velocity < -FLING_THRESHOLD_VELOCITY && currentPage < getChildCount() - 1) {
                    scrollToPageWithDuration(currentPage + 1, PAGE_SNAP_DURATION);
                } else {
                    snapToPage();
                }
                touchState = 0;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }
}
