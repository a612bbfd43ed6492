/*
 * BitmapDrawable that counts how many places display it and recycles its bitmap once that count
 * and the cache count fall to zero or below. Each setDisplayed call updates the count under the
 * object lock and then checks whether the bitmap can be freed.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclableDrawable extends BitmapDrawable {

    private boolean hasBeenDisplayed;
    private int cacheRefCount = 0;
    private int displayRefCount = 0;

    public RecyclableDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                displayRefCount++;
                hasBeenDisplayed = true;
            } else {
                displayRefCount--;
            }
        }
        recycleIfUnused();
    }

    /**
     * Recycles only after at least one display, so a never-shown drawable survives
     * setDisplayed(false); e.g. true, true, false, false leaves displayRefCount 0 and frees the
     * bitmap.
     */
    private synchronized void recycleIfUnused() {
        if (cacheRefCount <= 0 && displayRefCount <= 0
                && hasBeenDisplayed && hasValidBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
