/*
 * Handler base that keeps its target only through a weak reference, so queued messages don't keep
 * it alive; subclasses get the target, or null once collected.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler extends Handler {

    private WeakReference reference = null;

    public WeakHandler(Object clz) {
        if (clz == null)
            throw new NullPointerException();
        this.reference = new WeakReference(clz);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        onMessage(reference.get(), msg);
    }

    protected abstract void onMessage(Object clz, Message msg);

}
