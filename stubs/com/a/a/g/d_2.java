package com.a.a.g;

import com.a.a.c.b.h;
import com.a.a.g_2;

/**
 * Stand-in for Glide 4's RequestOptions (obfuscated as com.a.a.g.d_2): f() centre-crops, a(int)
 * is the placeholder, b(int) the error image; priority and disk cache are kept as given.
 */
public class d_2 {
    public boolean centerCrop;
    public int placeholder;
    public int error;
    public g_2 priority = g_2.NORMAL;
    public h diskCache;

    public d_2 f() {
        centerCrop = true;
        return this;
    }

    public d_2 a(int resId) {
        placeholder = resId;
        return this;
    }

    public d_2 b(int resId) {
        error = resId;
        return this;
    }

    public d_2 a(g_2 priority) {
        this.priority = priority;
        return this;
    }

    public d_2 b(h strategy) {
        diskCache = strategy;
        return this;
    }
}
