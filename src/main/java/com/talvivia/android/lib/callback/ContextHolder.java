package com.talvivia.android.lib.callback;

import android.content.Context;

/**
 * Holds a context for subclasses.
 */
public abstract class ContextHolder {
    /**
     * Left unset here; subclasses must assign it before use.
     */
    protected Context context;
}
