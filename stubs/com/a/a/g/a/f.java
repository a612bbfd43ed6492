package com.a.a.g.a;

import android.graphics.drawable.Drawable;

import com.a.a.g.b.d_2;

/**
 * Stand-in for Glide 4's SimpleTarget (obfuscated as com.a.a.g.a.f): a(resource, transition) gets
 * the loaded resource, c(error) is told of a failed load; a cleared target gets neither.
 */
public abstract class f<Z> {
    public final int width;
    public final int height;
    public boolean cleared;

    public f(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void a(Z resource, d_2<? super Z> transition);

    public void c(Drawable errorDrawable) {
    }
}
