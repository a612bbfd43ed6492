package com.a.a.c.b;

/**
 * Stand-in for Glide 4's DiskCacheStrategy (obfuscated as com.a.a.c.b.h): the stand-in keeps no
 * disk cache, so the strategies are names only.
 */
public class h {
    public static final h a = new h();
    public static final h b = new h();
    public static final h c = new h();
    public static final h d = new h();
    public static final h e = new h();
}
