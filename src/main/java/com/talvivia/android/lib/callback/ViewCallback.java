/*
 * Lets a caller be told that a view for a named area is ready.
 */
package com.talvivia.android.lib.callback;

import android.view.ViewGroup;

public interface ViewCallback {
    void onReady(String areaName, ViewGroup view);
}
