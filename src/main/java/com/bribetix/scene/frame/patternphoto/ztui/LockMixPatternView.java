package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pattern grid of the mixed-pattern style: the pattern grid whose pictures are drawn at a
 * chosen scale.
 */
public class LockMixPatternView extends LockPatternView {

    public LockMixPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        configure(false, scale);
    }
}
