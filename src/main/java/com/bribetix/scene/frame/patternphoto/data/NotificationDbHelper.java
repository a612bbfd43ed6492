package com.bribetix.scene.frame.patternphoto.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseHelper Class to create Sqlite Database and Table
 *
 */
public class NotificationDbHelper extends SQLiteOpenHelper {

    public NotificationDbHelper(Context context) {
        // Version 1. Raising it runs onUpgrade, which discards all stored package names.
        super(context, "notification.db", null, 1);
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        createTables(database);
    }

    protected void createTables(final SQLiteDatabase database) {
        // NotificationCache reads column index 1, so pkgname must remain the second column.
        database.execSQL("CREATE TABLE notificationcache (_id INTEGER PRIMARY KEY,pkgname INTEGER);");
    }

    /**
     * When upgrading the database, it will drop the current table and recreate it.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS notificationcache");
        onCreate(database);
    }
}
