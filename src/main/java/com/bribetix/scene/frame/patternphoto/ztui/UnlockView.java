package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The "slide to unlock" hint on the sliding page: shown at a given alpha, or reset to hidden. */
public class UnlockView extends TextView {

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(float alpha) {
        setVisibility(VISIBLE);
        setAlpha(alpha);
    }

    public void reset() {
        setAlpha(0f);
    }
}
