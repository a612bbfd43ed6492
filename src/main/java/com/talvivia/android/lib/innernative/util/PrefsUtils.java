package com.talvivia.android.lib.innernative.util;

import android.content.Context;

/**
 * The advertising id, kept in the library's own preferences once fetched.
 */
public class PrefsUtils {
    private static final String PREFS = "innernative";
    private static final String KEY_GAID = "gaid";

    public static String getGaid(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_GAID, "");
    }

    public static void setGaid(Context context, String gaid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_GAID, gaid).apply();
    }
}
