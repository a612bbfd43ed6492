/*
 * Creates and versions the on-device SQLite file main_screen_style.db, which holds the single
 * main_screen_style table that StyleDao uses. The schema is version 1. Raising the version passed
 * to super makes onUpgrade drop the table and rebuild it, which discards every stored row.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StyleDatabaseHelper extends SQLiteOpenHelper {

    public StyleDatabaseHelper(Context context) {
        super(context, "main_screen_style.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE main_screen_style (_id INTEGER PRIMARY KEY, title TEXT, style INTEGER, download_url TEXT, file_path TEXT, style_selected INTEGER);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Deleting older table
        db.execSQL("DROP TABLE IF EXISTS main_screen_style");

        // Creating fresh new table
        onCreate(db);
    }
}
