/*
 * A ScrollView that reports every scroll change, and every touch event it receives, to one
 * optional listener. Setting a new listener replaces the old one, and null turns reporting off.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private ScrollViewListener scrollViewListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after super, so the listener sees the new position along with the old one.
        if (scrollViewListener != null) {
            scrollViewListener.onScroll(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollViewListener != null) {
            // The listener sees the event before the ScrollView handles it and cannot consume it.
            scrollViewListener.onTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    public interface ScrollViewListener {
        void onTouch(MotionEvent ev);

        void onScroll(ObservableScrollView scrollView, int x, int y, int oldX,
                      int oldY);
    }

}
