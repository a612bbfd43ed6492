package com.bribetix.scene.frame.patternphoto.activity.lockstyle.database;

import android.database.Cursor;

/** A row of the main_screen_style table (see StyleDatabaseHelper). */
public class DownloadRecord {
    public long id;
    public String title;
    public int style;
    public String filePath;
    public String downloadUrl;
    public int selected;

    public DownloadRecord() {
    }

    public DownloadRecord(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        style = cursor.getInt(cursor.getColumnIndexOrThrow("style"));
        filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("download_url"));
        selected = cursor.getInt(cursor.getColumnIndexOrThrow("style_selected"));
    }
}
