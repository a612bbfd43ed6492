package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of share targets in the share dialog. Each child's tag names the app to share to (a
 * package name); the child tagged "cancel" declines.
 */
public class LinearLayoutShare extends LinearLayout implements View.OnClickListener {

    public interface OnShareListener {
        void onShareTarget(String target);

        void onShareCancel();
    }

    private OnShareListener listener;

    public LinearLayoutShare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setOnClickShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null || v.getTag() == null) {
            return;
        }
        if ("cancel".equals(v.getTag())) {
            listener.onShareCancel();
        } else {
            listener.onShareTarget(v.getTag().toString());
        }
    }
}
