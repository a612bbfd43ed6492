/*
 * Holds screen measurements read from EnvPreferences, with defaults for absent keys, plus the
 * grid, thumbnail and crop sizes derived from them. getInstance builds the instance once under
 * lock, so after the first call the values stay fixed and later preference changes are not seen.
 * The constructor keeps portrait order by swapping width and height when width is larger, writing
 * the swap back to preferences.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.preferences.EnvPreferences;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;

public class ScreenConfig {

    private static ScreenConfig instance;
    static final Object lock = new Object();
    public float screenDensity = 1.5f;
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
    public boolean hasNavigation;
    public int navigationHeight;
    public float screenRatio;
    public int columnWidth;

    public int innerWidth;
    public int itemPadding;

    public int innerGap;

    public int thumbWidth;
    public int cellWidth;
    public int thumbHeight;

    public  int quarterWidth;

    public int fifthWidth;
    public int fifthHeight;

    public int sixthWidth;

    /** Side of a pattern dot picture cut by the shape cropper, and the cropper's first radius. */
    public int cropBitmapSize;
    public int defaultCropRadius;

    private ScreenConfig() {
        screenRatio = (float) screenHeight / screenWidth;
        final EnvPreferences envPrefs = new EnvPreferences(LockerApplication.getInstance());
            // With nothing stored, the defaults describe a 720 x 1280 screen at density 1.5.
            screenWidth = envPrefs.getInt("SCREEN_WIDTH", 720);
            screenHeight = envPrefs.getInt("SCREEN_HEIGTH", 1280);
            screenDensity = envPrefs.getFloat("SCREEN_DENSITY", 1.5f);

            statusBarHeight = envPrefs.getInt("SCREEN_STATUS_BAR", 75);
            hasNavigation = envPrefs.getBoolean("SCREEN_HAS_NAVIGATION", false);
            navigationHeight = envPrefs.getInt("SCREEN_NAVIGATION", 48 * 3);
            if (screenWidth > screenHeight) {
                envPrefs.setInt("SCREEN_WIDTH", screenHeight);
                envPrefs.setInt("SCREEN_HEIGTH", screenWidth);
                screenWidth = envPrefs.getInt("SCREEN_WIDTH", 720);
                screenHeight = envPrefs.getInt("SCREEN_HEIGTH", 1280);
            }
            // Three columns share the width less 80 scaled pixels; e.g. width 720 and a clamped
            // scale of 1.5 give (720 - 120) / 3 = 200.
            columnWidth = ((int) (screenWidth - DeviceUtils.clampScale(screenDensity) * 80.0f)) / 3;
            // The scale is cast to int before multiplying, so 1.5 gives 1 * 12 = 12.
            itemPadding = ((int) DeviceUtils.clampScale(screenDensity)) * 12;
            innerWidth = columnWidth - itemPadding;
            innerGap = innerWidth - itemPadding;

            // Thumbnails are square and two thirds of a column wide: a column of 200 gives 133.
            thumbWidth = columnWidth * 2 / 3;
            thumbHeight = columnWidth * 2 / 3;

            // At width 720, quarterWidth and cellWidth are 180, the fifths 144 and sixthWidth 120;
            // the crop size and radius reuse the fifth and the quarter.
            quarterWidth = screenWidth / 4;
            cellWidth = quarterWidth;

            fifthWidth = screenWidth / 5;
            fifthHeight = screenWidth / 5;

            sixthWidth = screenWidth / 6;
            cropBitmapSize = fifthWidth;
            defaultCropRadius = quarterWidth;

            // Height over width after the swap, e.g. 1280 / 720 ≈ 1.78; ZoomImageView sizes its
            // crop frame with it.
            screenRatio = (float) screenHeight / screenWidth;

    }

    /**
     * Locking on lock means concurrent first calls build only one instance.
     */
    public static ScreenConfig getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ScreenConfig();
            }
            return instance;
        }
    }
}
