/*
 * Reads and writes the main_screen_style table through StyleDatabaseHelper, converting between
 * DownloadRecord objects and ContentValues rows. Each write runs in its own transaction, marked
 * successful only after its statements finish, so a thrown exception rolls it back. Every method
 * catches exceptions and reports failure through return values (0, -1 or null) rather than
 * throwing. toValues and toSelectedValues build ContentValues in the shape insert and insertAll
 * accept.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class StyleDao {
    private static final String TAG = StyleDao.class.getSimpleName();
    StyleDatabaseHelper helper;

    public StyleDao(Context context) {
        // Uses the application context, so the helper does not keep the caller's Context.
        helper = new StyleDatabaseHelper(context.getApplicationContext());
    }

    /**
     * Returns 1 when the whole batch commits, and 0 for a null or empty list or any exception.
     * Because the batch is one transaction, an exception rolls back every row in it.
     */
    public int insertAll(List<ContentValues> values) {
        int r = 0;
        if (values != null && values.size() > 0) {
            SQLiteDatabase db = null;
            try {
                db = helper.getReadableDatabase();
                db.beginTransaction();
                for (ContentValues value : values) {
                    db.insert("main_screen_style", null, value);
                }
                db.setTransactionSuccessful();
                r = 1;
            } catch (Exception e) {
                r = 0;
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
        return r;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which gives -1 when a row fails without
     * throwing. Returns 0 for null values or a caught exception.
     */
    public long insert(ContentValues values) {
        long r = 0L;
        if (values != null) {
            SQLiteDatabase db = null;
            try {
                db = helper.getReadableDatabase();
                db.beginTransaction();
                r = db.insert("main_screen_style", null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                r = 0L;
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        }
        return r;
    }

    /**
     * Deletes every row with the record's file path, whatever its style, and returns how many
     * went. A null record throws inside the try, rolls back and returns 0.
     */
    public int deleteStyle(DownloadRecord record) {
        SQLiteDatabase db = null;
        int r = 0;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();
            r = db.delete("main_screen_style", "file_path = ?", new String[]{record.filePath});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            r = 0;
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return r;
    }

    /**
     * Returns an empty list when the table has no rows and null only when the query throws, so
     * callers must handle both.
     */
    public List<DownloadRecord> queryAll() {
        List<DownloadRecord> r = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from ").append("main_screen_style");
            cursor = db.rawQuery(sql.toString(), null);

            r = new ArrayList<DownloadRecord>();
            while (cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord(cursor);
                r.add(record);
            }
        } catch (Exception e) {
            r = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return r;
    }

    /**
     * The style is written into the SQL as an integer, and the path is passed as a bound argument.
     */
    public long queryId(int style, String filePath) {
        Cursor cursor = null;
        long r = -1L;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            StringBuffer sql = new StringBuffer();
            sql.append("select * from ").append("main_screen_style")
                    .append(" where ").append("style")
                    .append(" = ").append(style)
                    .append(" AND ").append("file_path")
                    .append(" = ?");
            cursor = db.rawQuery(sql.toString(), new String[]{filePath});

            DownloadRecord record = null;
            // When several rows match, the loop keeps the last one, so its id is returned. Returns
            // -1 when nothing matches or the query throws.
            while (cursor.moveToNext()) {
                record = new DownloadRecord(cursor);
            }
            if (record != null) {
                r = record.id;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return r;
    }

    /**
     * Sets style_selected on matching rows without clearing other rows. Example: style 2 with
     * selected 1 builds "update main_screen_style set style_selected = 1 where style = 2".
     */
    public void updateSelected(DownloadRecord record) {
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            db.beginTransaction();

            StringBuffer sql = new StringBuffer();
            sql.append("update ").append("main_screen_style").append(" set ").append("style_selected").append(" = ").append(record.selected);
            sql.append(" where ").append("style").append(" = ").append(record.style);
            Object[] args = new Object[0];
            // Only style 4 also filters on file_path. Any other style matches on style alone, so
            // every row with that style is updated.
            if (record.style == 4) {
                sql.append(" and ").append("file_path").append(" = ?");
                args = new Object[]{record.filePath};
            }
            // When no placeholder was added, the argument array stays empty, matching the SQL.
            db.execSQL(sql.toString(), args);

            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    public ContentValues toValues(DownloadRecord record) {
        // _id is left out, so SQLite assigns a new one on insert.
        ContentValues values = new ContentValues(5);
        values.put("title", record.title);
        values.put("style", record.style);
        values.put("file_path", record.filePath);
        values.put("download_url", record.downloadUrl);
        values.put("style_selected", record.selected);
        return values;
    }

    public ContentValues toSelectedValues(DownloadRecord record) {
        // file_path and download_url are left out, so a row inserted from these values has them
        // null.
        ContentValues values = new ContentValues(3);
        values.put("title", record.title);
        values.put("style", record.style);
        values.put("style_selected", record.selected);
        return values;
    }
}
