/*
 * Opens pattern.db at schema version 1 through SQLiteOpenHelper. It calls onCreate to build the
 * pattern table the first time the database is opened, and onUpgrade when the stored version is
 * lower.
 */
package com.bribetix.scene.frame.patternphoto.activity.password.pattern.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PatternDatabaseHelper extends SQLiteOpenHelper {

    public PatternDatabaseHelper(Context context) {
        super(context, "pattern.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE pattern ("
                + "_id INTEGER PRIMARY KEY, "
                + "resource_type INTEGER, "
                + "pattern_title TEXT, "
                + "pattern_category INTEGER, "
                + "pattern_file_path TEXT, "
                + "pattern_download_url TEXT, "
                + "open_or_close INTEGER, "
                + "_order INTEGER"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with all its rows and rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS pattern");
        onCreate(db);
    }
}
