/*
 * Holds one covercache row plus in-memory sort fields, and offers three orderings: natural order
 * and TIME_ORDER sort by sortTime with the newest first, and ID_ORDER sorts by row id ascending.
 */
package com.bribetix.scene.frame.patternphoto.data;

import android.database.Cursor;

import java.util.Comparator;

final public class CoverItem implements Comparable {
    public long id;
    public String pkgName;
    public String intent;
    public long firstTime;
    public long updateTime;
    public long launchCount;
    /**
     * Stays -1 for items built with the empty constructor; rows read from the table overwrite it.
     */
    public long weight = -1;

    public long sortTime = 0;
    public boolean pinned;

    @Override
    public int compareTo(Object o) {
        return compareBySortTime((CoverItem) o);
    }

    public CoverItem() {
    }

    /**
     * Reads columns by position 0 to 6, matching the column order of the covercache CREATE TABLE
     * statement, which is the order a SELECT * over that table returns.
     */
    public CoverItem(Cursor cursor) {
        id = cursor.getLong(0);
        pkgName = cursor.getString(1);
        intent = cursor.getString(2);
        firstTime = cursor.getLong(3);
        updateTime = cursor.getLong(4);
        launchCount = cursor.getLong(5);
        weight = cursor.getLong(6);
    }

    public static final Comparator<CoverItem> TIME_ORDER = new Comparator<CoverItem>() {
        @Override
        public int compare(CoverItem a, CoverItem b) {
            return compareByTimeOrder(a, b);
        }

        public int compareByTimeOrder(CoverItem a, CoverItem b) {
            int flag = 0;
            long offset = a.sortTime - b.sortTime;
            if (offset > 0) {
                flag = -1;
            } else if (offset < 0) {
                flag = 1;
            }

            // Pinned status overrides time, so a pinned item sorts after an unpinned one. Example:
            // a pinned with sortTime 9 and b unpinned with sortTime 5 gives -1 from time, then 1
            // here, so a goes after b.
            if (a.pinned) {
                if (!b.pinned) {
                    flag = 1;
                }
            } else if (b.pinned) {
                flag = -1;
            }
            return flag;
        }
    };

    public static final Comparator<CoverItem> ID_ORDER = new Comparator<CoverItem>() {
        @Override
        public int compare(CoverItem a, CoverItem b) {
            return compareById(a, b);
        }

        public int compareById(CoverItem a, CoverItem b) {
            return a.id > b.id ? 1 : (a.id == b.id ? 0 : -1);
        }
    };

    public int compareBySortTime(CoverItem another) {
        if (sortTime > another.sortTime) {
            return -1;
        } else if (sortTime < another.sortTime) {
            return 1;
        }
        return 0;
    }
}
