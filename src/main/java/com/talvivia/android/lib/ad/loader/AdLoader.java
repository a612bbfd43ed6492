package com.talvivia.android.lib.ad.loader;

import android.content.Context;

import com.talvivia.android.lib.callback.ContextHolder;

/**
 * Holds the context ads are loaded with.
 */
public class AdLoader extends ContextHolder {

    public AdLoader(Context context) {
        this.context = context;
    }
}
