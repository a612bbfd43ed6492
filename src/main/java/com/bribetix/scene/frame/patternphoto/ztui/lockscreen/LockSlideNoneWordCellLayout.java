/*
 * A LockPassWordCellLayout whose initViews override does nothing, leaving all other behavior to
 * the parent class.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

public class LockSlideNoneWordCellLayout extends LockPassWordCellLayout{

    public LockSlideNoneWordCellLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    void initViews(){
    }
}
