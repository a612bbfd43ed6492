/*
 * Holds the relative directory prefix, ending in the platform path separator, for main-screen
 * style files.
 */
package com.bribetix.scene.frame.patternphoto.activity.password.pattern.style;

import java.io.File;

public class ThemePaths {
    public static final String styleDir = "mainscreenstyle" + File.separator;
}
