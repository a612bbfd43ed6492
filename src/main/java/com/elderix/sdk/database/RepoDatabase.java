/*
 * Keeps several kinds of records in one SQLite file: request and response counts per unit id and
 * date, campaign state rows, frequency-cap counters per campaign and sliding window, and stored
 * response strings. Typed row holders read query results by column position, so their field order
 * must match the CREATE TABLE column order in onCreate. Every query and write method is
 * synchronized on the helper instance. Most of these methods catch and log their errors and return
 * an empty collection or -1 instead of throwing. saveCampaign seeds the frequency-cap rows that
 * updateFreqCaps later changes, and campaign rows and their cap rows are deleted through separate
 * calls.
 */
package com.elderix.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.FreqCap;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RepoDatabase extends SQLiteOpenHelper
{
    /**
     * Holds one ADUNIT_STAT row; the table key is (id, date), so there is at most one row per id
     * for each date value.
     */
    public static class AdUnitStatRow
    {
        public int  id;
        public long date;
        public int  request;
        public int  response;

        /**
         * Reads the cursor's current row by position (id, date, request, response), matching the
         * table's column order. Any read error is logged and null is returned, so callers can skip
         * that row and keep going.
         */
        public static AdUnitStatRow fromCursor(Cursor cursor)
        {
            AdUnitStatRow row = null;

            try
            {
                int col = 0;

                row          = new AdUnitStatRow();
                row.id       = cursor.getInt(col ++);
                row.date     = cursor.getLong(col ++);
                row.request  = cursor.getInt(col ++);
                row.response = cursor.getInt(col ++);
            }
            catch (Exception e)
            {
                Logger.exception(e);
                row = null;
            }

            return row;
        }
    }
    
    public static class FreqCapRow
    {
        public String campaignId;
        public int    slidingWindow;
        public long   firstView;
        public int    impressions;

        /**
         * Reads columns in AD_FREQCAP order; logs and returns null if a read fails.
         */
        public static FreqCapRow fromCursor(Cursor cursor)
        {
            FreqCapRow row = null;

            try
            {
                int col = 0;

                row                = new FreqCapRow();
                row.campaignId     = cursor.getString(col ++);
                row.slidingWindow  = cursor.getInt(col ++);
                row.firstView      = cursor.getLong(col ++);
                row.impressions    = cursor.getInt(col ++);
            }
            catch (Exception e)
            {
                Logger.exception(e);
                row = null;
            }

            return row;
        }
    }

    public static class CampaignRow
    {
        public String campaignId;
        public int    status;
        public int    reused;
        public long   totalFileSize;
        public long   lastView;
        public int    totalImpression;
        public int    totalClick;
        public int    allowedImpression;

        /**
         * Reads all eight CAMPAIGN columns by position, so it only fits a SELECT * or null-column
         * query on that table; returns null after logging on a read error.
         */
        public static CampaignRow fromCursor(Cursor cursor)
        {
            CampaignRow row = null;

            try
            {
                int col = 0;

                row                   = new CampaignRow();
                row.campaignId        = cursor.getString(col ++);
                row.status            = cursor.getInt(col ++);
                row.reused            = cursor.getInt(col ++);
                row.totalFileSize     = cursor.getLong(col ++);
                row.lastView          = cursor.getLong(col ++);
                row.totalImpression   = cursor.getInt(col ++);
                row.totalClick        = cursor.getInt(col ++);
                row.allowedImpression = cursor.getInt(col ++);
            }
            catch (Exception e)
            {
                Logger.exception(e);
                row = null;
            }

            return row;
        }
    }

    public RepoDatabase(Context context)
    {
        // Version 1 here drives onUpgrade when raised.
        super(context, "ce-repo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            // All six tables are created in one transaction. If any execSQL throws,
            // setTransactionSuccessful is skipped, endTransaction rolls back every create, and the
            // error is logged.
            db.beginTransaction();
            try
            {
                String s = "CREATE TABLE IF NOT EXISTS PREFERENCE (key TEXT PRIMARY KEY, value TEXT);";
                db.execSQL(s);

                s = "CREATE TABLE IF NOT EXISTS ADNETWORK (id INTEGER PRIMARY KEY, updated_time INTEGER);";
                db.execSQL(s);

                s = "CREATE TABLE IF NOT EXISTS ADUNIT_STAT (id INTEGER, date INTEGER, request INTEGER, response INTEGER, PRIMARY KEY (id, date));";
                db.execSQL(s);

                s = "CREATE TABLE IF NOT EXISTS CAMPAIGN (campaign_id TEXT, status INTEGER, reused INTEGER, total_file_size INTEGER, last_view INTEGER, total_impression INTEGER, total_click INTEGER, allowed_impression INTEGER, PRIMARY KEY (campaign_id));";
                db.execSQL(s);

                s = "CREATE TABLE IF NOT EXISTS RESPONSE (resp_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT);";
                db.execSQL(s);

                s = "CREATE TABLE IF NOT EXISTS AD_FREQCAP (campaign_id TEXT , sliding_window INTEGER , first_view INTEGER , impressions INTEGER , PRIMARY KEY (campaign_id, sliding_window));";
                db.execSQL(s);

                db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                Logger.exception(e);
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Walks each version after oldVersion up to newVersion in order; the try is per step, so a
        // logged failure does not stop the later steps.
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
                Logger.exception(e);
            }
        }
    }

    synchronized public List<AdUnitStatRow> getAdUnitStats()
    {
        List<AdUnitStatRow> stats = new LinkedList<>();

        // Opening and querying happen outside the try, so a failure there reaches the caller. Only
        // errors while walking the rows are swallowed, and then the rows read so far are returned.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(false, "ADUNIT_STAT", null, null, null, null, null, null, null);

        try
        {
            // The count check keeps the do-while from reading a row when the result is empty.
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();

                do
                {
                    AdUnitStatRow row = AdUnitStatRow.fromCursor(cursor);
                    if (null != row)
                    {
                        stats.add(row);
                    }
                } while (cursor.moveToNext());
            }
        }
        catch(Exception e)
        {
        }
        finally
        {
            cursor.close();
        }

        return stats;
    }

    synchronized public void insertAdUnitStat(int id, long date, int request, int response)
    {
        ContentValues values = null;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            values = new ContentValues();

            values.put("id", id);
            values.put("date", date);
            values.put("request", request);
            values.put("response", response);

            // Replace on the (id, date) key stores the passed counts as totals rather than adding
            // them: inserting (7, d, 3, 2) and then (7, d, 5, 4) leaves one row with request 5 and
            // response 4.
            db.insertWithOnConflict("ADUNIT_STAT", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
        finally
        {
            if (null != values)
            {
                values.clear();
            }
        }
    }

    synchronized public void deleteAdUnitStatsBefore(long date)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // The comparison is strict, so rows dated exactly at date are kept. The bound string
            // is compared numerically because the column has INTEGER affinity.
            db.execSQL("DELETE FROM ADUNIT_STAT WHERE date < ? ", new String[] { String.valueOf(date) });
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    synchronized public List<FreqCapRow> getFreqCaps()
    {
        List<FreqCapRow> rows = new LinkedList<>();

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            // Opening and querying are inside the outer try here, so any failure yields an empty
            // or partial list instead of an exception.
            Cursor cursor = db.query(false, "AD_FREQCAP", null, null, null, null, null, null, null);

            try
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();

                    do
                    {
                        FreqCapRow row = FreqCapRow.fromCursor(cursor);
                        if (null != row)
                        {
                            rows.add(row);
                        }
                    } while (cursor.moveToNext());
                }
            }
            catch(Exception e)
            {
            }
            finally
            {
                cursor.close();
            }
        }
        catch(Exception e)
        {
        }

        return rows;
    }

    synchronized public void deleteFreqCaps(String campaignId)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // Removes every window row for the campaign; the CAMPAIGN row itself is removed only
            // by deleteCampaign.
            db.execSQL("DELETE FROM AD_FREQCAP WHERE campaign_id = ? ", new String[] { campaignId });
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    synchronized public List<CampaignRow> getCampaigns()
    {
        List<CampaignRow> campaigns = new LinkedList<>();

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql = "SELECT * FROM CAMPAIGN";

            cursor = db.rawQuery(sql, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    CampaignRow row = CampaignRow.fromCursor(cursor);
                    if (null != row)
                    {
                        campaigns.add(row);
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return campaigns;
    }

    synchronized public void deleteDeletedCampaigns()
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // A row matches only if its status was saved as the ordinal of CampaignState, so
            // reordering that enum's constants would change which stored rows are removed.
            db.execSQL("DELETE FROM CAMPAIGN WHERE  status = ? ", new String[] { String.valueOf(Campaign.CampaignState.MARK_DELETED.ordinal()) });
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    synchronized public void saveCampaign(String campaignId, int status, int reused, long totalFileSize, long lastView, int totalImpression, int totalClick, int allowedImpression, Set<Integer> slidingWindows)
    {
        ContentValues values     = null;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            values = new ContentValues();

            values.put("campaign_id", campaignId);
            values.put("status", status);
            values.put("reused", reused);
            values.put("total_file_size", totalFileSize);
            values.put("last_view", lastView);
            values.put("total_impression", totalImpression);
            values.put("total_click", totalClick);
            values.put("allowed_impression", allowedImpression);

            // Replaces the whole campaign row on its campaign_id key. This write commits on its
            // own, apart from the window inserts below, and it happens even when slidingWindows is
            // null.
            db.insertWithOnConflict("CAMPAIGN", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            if (null != slidingWindows)
            {
                for (Integer window : slidingWindows)
                {
                    ContentValues freqCapValues = null;

                    try
                    {
                        freqCapValues = new ContentValues();
                        freqCapValues.put("campaign_id", campaignId);
                        freqCapValues.put("sliding_window", window);
                        freqCapValues.put("first_view", 0);
                        freqCapValues.put("impressions", 0);

                        // insertOrThrow fails when the (campaign_id, sliding_window) key already
                        // exists. The error is logged and the loop continues, so saving a known
                        // campaign again keeps its current first_view and impressions, and only
                        // windows new to the set start at zero.
                        db.insertOrThrow("AD_FREQCAP", null, freqCapValues);
                    }
                    catch (Exception e)
                    {
                        Logger.exception(e);
                    }

                    if (null != freqCapValues)
                    {
                        freqCapValues.clear();
                    }
                }
            }
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
        finally
        {
            if (null != values)
            {
                values.clear();
            }
        }
    }

    synchronized public void deleteCampaign(String campaignId)
    {
        ContentValues values     = null;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // Only the CAMPAIGN row goes; its AD_FREQCAP rows stay until deleteFreqCaps is called
            // with the same id.
            db.execSQL("DELETE FROM CAMPAIGN WHERE campaign_id = ?", new String[] { campaignId });
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
        finally
        {
            if (null != values)
            {
                values.clear();
            }
        }
    }

    synchronized public void updateFreqCaps(String campaignId, List<FreqCap> freqCaps)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // Each cap has its own try, so a failure on one window is logged and the rest still
            // update. An update that matches no row, such as a window never seeded by
            // saveCampaign, changes nothing. A null list is caught and logged by the outer catch.
            for (FreqCap freqCap : freqCaps)
            {
                try
                {
                    // Locale.US keeps the formatted numbers in ASCII digits that SQLite can parse;
                    // the campaign id is bound as a parameter instead of formatted in.
                    String s = String.format(Locale.US, "update %s set first_view=%d, impressions=%d where campaign_id=? and sliding_window=%d",
                            "AD_FREQCAP",
                            freqCap.getFirstView(),
                            freqCap.getImpressions(),
                            freqCap.getSlidingWindow()
                    );

                    db.execSQL(s, new Object[] { campaignId });
                }
                catch (Exception e)
                {
                    Logger.exception(e);
                }
            }
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
    }

    synchronized public SparseArray<String> getResponses()
    {
        SparseArray<String> responses = new SparseArray<>();

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            String sql = "SELECT * FROM RESPONSE";

            cursor = db.rawQuery(sql, null);

            if (cursor.getCount() > 0 && cursor.moveToFirst())
            {
                do
                {
                    // Column 0 is resp_id and column 1 is data, in CREATE TABLE order, so each
                    // stored string is keyed by its id.
                    responses.put(cursor.getInt(0), cursor.getString(1));

                } while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return responses;
    }

    synchronized public int insertResponse(String data)
    {
        int ret = -1;

        ContentValues values     = null;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            values = new ContentValues();

            values.put("data", data);

            // insert returns the new rowid, or -1 on failure. With AUTOINCREMENT that rowid is the
            // resp_id, for example 1 for the first insert into a new table, and it is the id that
            // updateResponse and deleteResponse take. The long is narrowed to int.
            ret = (int)db.insert("RESPONSE", null, values);
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
        finally
        {
            if (null != values)
            {
                values.clear();
            }
        }

        return ret;
    }

    synchronized public int updateResponse(int resp_id, String data)
    {
        int ret = -1;

        ContentValues values     = null;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            values = new ContentValues();

            values.put("data", data);

            // Returns the count of changed rows: 1 when resp_id exists, 0 when it does not (it is
            // the primary key), or -1 when an exception is caught.
            ret = db.update("RESPONSE", values, "resp_id="+resp_id, null);
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
        finally
        {
            if (null != values)
            {
                values.clear();
            }
        }

        return ret;
    }

    synchronized public void deleteResponse(int id)
    {
        ContentValues values     = null;

        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            db.execSQL("DELETE FROM RESPONSE WHERE resp_id = ?", new String[] { String.valueOf(id) });
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
        finally
        {
            if (null != values)
            {
                values.clear();
            }
        }
    }

    synchronized public void deleteAllResponses()
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // Removes rows only. With AUTOINCREMENT, later inserts still get ids above any used
            // before, so ids from deleted responses are not handed out again.
            db.execSQL("DELETE FROM RESPONSE ;");
        }
        catch (Exception e)
        {
            Logger.exception(e);
        }
    }
}
