package com.bribetix.scene.frame.patternphoto.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper Class to create Sqlite Database and Table
 *
 */
public class CoverDbHelper extends SQLiteOpenHelper {

    public CoverDbHelper(Context context) {
        // Version 1. Raising it triggers onUpgrade, which drops every cached cover row.
        super(context, "cover.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        createTables(database);
    }

    protected void createTables(final SQLiteDatabase database) {
        // CoverItem(Cursor) reads by position, so the order of these columns must not change.
        database.execSQL("CREATE TABLE covercache (_id INTEGER PRIMARY KEY,pkgname TEXT, intent TEXT, firsttime INTEGER, updatetime INTEGER, launchcount INTEGER, weight INTEGER);");
    }

    /**
     * When upgrading the database, it will drop the current table and recreate it.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // Drops the table without migrating rows. All cached covers are lost on any version
        // change.
        database.execSQL("DROP TABLE IF EXISTS covercache");
        onCreate(database);
    }
}
