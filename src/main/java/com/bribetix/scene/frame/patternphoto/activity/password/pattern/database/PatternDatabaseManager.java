/*
 * Owns a PatternDatabaseHelper for pattern.db, built on the application context so the helper does
 * not keep the caller's activity.
 */
package com.bribetix.scene.frame.patternphoto.activity.password.pattern.database;

import android.content.Context;

public class PatternDatabaseManager {
    @SuppressWarnings("unused")
    private static final String TAG = PatternDatabaseManager.class.getName();

    PatternDatabaseHelper helper;

    public PatternDatabaseManager(Context context) {
    	helper = new PatternDatabaseHelper(context
    			.getApplicationContext());
    }
}
