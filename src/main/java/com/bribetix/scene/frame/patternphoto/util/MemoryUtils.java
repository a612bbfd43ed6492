package com.bribetix.scene.frame.patternphoto.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.Locale;

/** Memory use and the "boost": kills other apps' background processes. */
public class MemoryUtils {
    /** A clean within this time of the last one (KEY_LAST_CLEAN_TIME) has nothing to free. */
    private static final long CLEAN_INTERVAL = 60 * 1000L;

    /** Percent of memory in use, 0 to 100. */
    public static int getMemoryUsage(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return 0;
        }
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    public static boolean canClean(Context context) {
        long last = new SettingsStore(context).getLong("KEY_LAST_CLEAN_TIME", 0L);
        return Math.abs(System.currentTimeMillis() - last) > CLEAN_INTERVAL;
    }

    /** Kills the background processes of the other apps and returns the percent of memory freed. */
    public static int clean(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int before = getMemoryUsage(context);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (!context.getPackageName().equals(pkg)) {
                            manager.killBackgroundProcesses(pkg);
                        }
                    }
                }
            }
        }
        return Math.max(0, before - getMemoryUsage(context));
    }

    /** The freed share as shown on the clean result, e.g. 12.4f gives "12%". */
    public static String formatSize(float percent) {
        return String.format(Locale.US, "%d%%", Math.round(percent));
    }
}
