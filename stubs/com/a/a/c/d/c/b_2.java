package com.a.a.c.d.c;

/**
 * Stand-in for Glide 4's DrawableTransitionOptions (obfuscated as com.a.a.c.d.c.b_2): c() and d() are the
 * cross-fade, which the stand-in shows as a plain swap.
 */
public class b_2 {
    public static b_2 c() {
        return new b_2();
    }

    public b_2 d() {
        return this;
    }
}
