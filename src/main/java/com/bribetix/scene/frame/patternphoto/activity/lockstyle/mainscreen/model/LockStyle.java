package com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model;

import java.util.List;

/** An online style as read from its folder's conf.json (see StyleConfigParser). */
public class LockStyle {
    private String name;
    private int itemCount;
    private List<MaskItem> items;
    private String overlayPath;
    private FrameRect overlayRect;
    private int width;
    private int height;

    /** name is the style folder with a trailing separator; itemCount is the declared mask_count. */
    public LockStyle(String name, int itemCount, List<MaskItem> items, String overlayPath, FrameRect overlayRect,
                     int width, int height, String previewPath) {
        this.name = name;
        this.itemCount = itemCount;
        this.items = items;
        this.overlayPath = overlayPath;
        this.overlayRect = overlayRect;
        this.width = width;
        this.height = height;
    }

    public String getName() {
        return name;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<MaskItem> getItems() {
        return items;
    }

    public String getOverlayPath() {
        return overlayPath;
    }

    public FrameRect getOverlayRect() {
        return overlayRect;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
