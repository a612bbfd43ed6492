/*
 * A RecyclerView subclass that disables overscroll effects when inflated from XML; the code-only
 * constructor keeps the platform's default overscroll mode, so the two paths behave differently.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MessageWorkSpaceView extends RecyclerView {
    public MessageWorkSpaceView(Context context) {
        super(context);
    }

    public MessageWorkSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
