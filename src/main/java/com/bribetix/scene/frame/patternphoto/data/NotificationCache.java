/*
 * Loads the stored package entries of the notificationcache table into a caller-supplied list of
 * strings, through one lazily created instance per process that owns a NotificationDbHelper.
 */
package com.bribetix.scene.frame.patternphoto.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class NotificationCache {
    private static NotificationCache instance;
    private NotificationDbHelper dbHelper;

    public static NotificationCache getInstance(Context c) {
        if (instance == null) {
            instance = new NotificationCache(c.getApplicationContext());
        }
        return instance;
    }

    private NotificationCache(Context appContext) {
        dbHelper = new NotificationDbHelper(appContext);
    }

    /**
     * Returns every row, unordered, taking column 1, which is pkgname. If the database cannot be
     * opened the list is untouched. Otherwise it is cleared before reading, and a read error
     * leaves the rows collected so far.
     */
    public void loadAll(ArrayList<String> aa) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return;
        }

        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("SELECT * FROM notificationcache");
        try {
            aa.clear();
            String queryStr = where.toString();
            cursor = db.rawQuery(queryStr, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        aa.add(cursor.getString(1));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
