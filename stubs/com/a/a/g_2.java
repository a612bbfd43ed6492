package com.a.a;

/**
 * Stand-in for the Glide 4 image loader's Priority (obfuscated as com.a.a.g_2; Glide 4 is not
 * served here).
 */
public enum g_2 {
    IMMEDIATE, HIGH, NORMAL, LOW
}
