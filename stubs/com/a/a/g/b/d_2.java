package com.a.a.g.b;

/** Stand-in for Glide 4's Transition (obfuscated as com.a.a.g.b.d_2): the stand-in hands none. */
public interface d_2<R> {
}
