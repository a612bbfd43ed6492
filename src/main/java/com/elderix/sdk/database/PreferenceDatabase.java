/*
 * Stores string preferences in an SQLite file, one row per pair of numeric id and key, and creates
 * the table when the file is first opened. A write replaces any earlier value for the same pair. A
 * read returns the caller's default when no row exists or the query fails. Both data methods are
 * synchronized on the instance, so they run one at a time.
 */
package com.elderix.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PreferenceDatabase extends SQLiteOpenHelper
{
    public PreferenceDatabase(Context context)
    {
        // Version 1 is passed here; raising it makes the framework call onUpgrade with the old and
        // new numbers on the next open.
        super(context, "ce-network.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            // If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // create back.
            db.beginTransaction();
            try
            {
                String s = "CREATE TABLE PREFERENCE(id TEXT, key TEXT, value TEXT, PRIMARY KEY(id, key));";
                db.execSQL(s);
                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Runs each version step after oldVersion up to newVersion in order; the try is inside the
        // loop, so one failing step does not stop the later ones.
        for (int v = oldVersion + 1; v <= newVersion; ++ v)
        {
            try
            {
                switch (v)
                {
                default:
                    break;
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    synchronized public String getPreference(int id, String key, String value)
    {
        String ret = value;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql = "SELECT value FROM PREFERENCE WHERE id = ? AND key = ?";

            // The id column has TEXT affinity, so the integer written by putPreference is stored
            // as text and matches the String.valueOf(id) bound here.
            cursor = db.rawQuery(sql, new String[] { String.valueOf(id), key });

            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                ret = cursor.getString(0);
            }

        }
        catch (Exception e)
        {
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return ret;
    }

    synchronized public void putPreference(int id, String key, String value)
    {
        ContentValues values = null;
        
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            
            values = new ContentValues();
            
            values.put("id", id);
            values.put("key", key);
            values.put("value", value);
    
            // CONFLICT_REPLACE removes any row with the same (id, key) first, so a second put for
            // that pair overwrites the value rather than failing.
            db.insertWithOnConflict("PREFERENCE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (null != values)
            {
                values.clear();
            }
        }
    }
}
