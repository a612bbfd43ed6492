package com.bribetix.scene.frame.patternphoto.helper;

import android.content.Context;

/** The application's wallpaper helper, one per process. */
public class WallpaperHelper {
    private static WallpaperHelper instance;
    private final Context context;

    private WallpaperHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized WallpaperHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperHelper(context);
        }
        return instance;
    }
}
