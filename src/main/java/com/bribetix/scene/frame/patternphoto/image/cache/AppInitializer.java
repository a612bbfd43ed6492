package com.bribetix.scene.frame.patternphoto.image.cache;

import android.content.Context;

import java.io.File;

/** Start-up work on the image caches. */
public class AppInitializer {

    /** Deletes the files of the app's cache folder, left over from the last run. */
    public static void clearAllCaches(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }
}
