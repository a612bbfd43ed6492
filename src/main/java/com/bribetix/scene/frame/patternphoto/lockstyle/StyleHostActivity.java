/*
 * Declares the callbacks that style-picker fragments call on their hosting activity, for example a
 * text color or word size chosen by grid position. Each subclass decides how every callback is
 * applied.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import com.bribetix.scene.frame.patternphoto.activity.PatternPhotoActivity;

public abstract class StyleHostActivity extends PatternPhotoActivity {
    public abstract void setShowBorder(boolean show);

    public abstract void setBorderAlpha(int alpha);

    public abstract void setShowAnimation(boolean show);

    public abstract void setTextColor(int index);

    public abstract void setSlideFontSize(float size);

    public abstract void setWordSize(int index);

    public abstract void openMiuiSettings(boolean applyImmediatly);
}
