package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockscreen.LockscreenItem;

/** Reads the unseen missed calls from the call log for the lock screen's message list. */
public class MissedCallHelper {

    /** The latest unseen missed call as a notice (with the count of them), or null when none. */
    public static LockscreenItem getMissedCall(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE},
                    CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                    new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"},
                    CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            LockscreenItem item = new LockscreenItem();
            String number = cursor.getString(0);
            String name = cursor.getString(1);
            item.title = number;
            item.subtitle = TextUtils.isEmpty(name) ? number : name;
            item.description = context.getResources().getQuantityString(R.plurals.missed_calls,
                    cursor.getCount(), cursor.getCount());
            item.timestamp = cursor.getLong(2);
            item.packageName = "com.android.phone";
            item.actionUrl = "com.android.phone";
            return item;
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
