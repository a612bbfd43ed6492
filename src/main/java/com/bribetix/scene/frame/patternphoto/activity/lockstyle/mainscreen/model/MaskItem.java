/*
 * Holds a FrameRect category together with a name, a source url and an android.graphics.Path; all
 * four fields are set once in the constructor and never reassigned in this class.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model;

import android.graphics.Path;

public class MaskItem {
    private FrameRect category;
    private String name;
    private String url;
    private Path path;

    public MaskItem(FrameRect category, String name, String url, Path path) {
        this.category = category;
        this.name = name;
        this.url = url;
        this.path = path;
    }

    public FrameRect getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public Path getPath() {
        return path;
    }
}
