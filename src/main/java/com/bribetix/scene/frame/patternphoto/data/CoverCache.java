/*
 * Reads and deletes rows of the covercache table held by a single CoverDbHelper, and turns each
 * row into a CoverItem. One instance per process is created lazily from the application context,
 * so a passed Activity is not retained.
 */
package com.bribetix.scene.frame.patternphoto.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public class CoverCache {
    private static CoverCache instance;
    private CoverDbHelper dbHelper;

    public static CoverCache getInstance(Context c) {
        if (instance == null) {
            instance = new CoverCache(c.getApplicationContext());
        }
        return instance;
    }

    private CoverCache(Context appContext) {
        dbHelper = new CoverDbHelper(appContext);
    }

    /**
     * Fills the caller's list with at most eight rows, highest weight first and, among equal
     * weights, highest launch count first. If the database cannot be opened the list is left as it
     * was. Otherwise it is cleared first, and a failure partway through leaves only the rows read
     * so far.
     */
    public void loadAll(ArrayList<CoverItem> aa) {
        SQLiteDatabase db;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            return;
        }

        Cursor cursor = null;
        StringBuilder where = new StringBuilder();
        where.append("SELECT * FROM covercache")
            .append(" ORDER BY weight DESC, launchcount DESC Limit 8 ");
        try {
            aa.clear();
            String queryStr = where.toString();
            cursor = db.rawQuery(queryStr, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        aa.add(new CoverItem(cursor));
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

    public void deleteByPackage(String packageName) {
        SQLiteDatabase db;
        try {
            // Empty or null package names are ignored, the name is bound as a parameter, and any
            // SQL error is swallowed.
            if (!TextUtils.isEmpty(packageName)) {
                db = dbHelper.getReadableDatabase();
                String sql = "DELETE FROM covercache WHERE pkgname = ?";
                db.execSQL(sql, new Object[]{packageName});
            }
        } catch (Exception ex) {

        }
    }
}
