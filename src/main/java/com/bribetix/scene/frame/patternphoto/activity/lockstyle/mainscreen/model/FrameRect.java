package com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model;

/** A frame of an online style, in screen pixels: position, size and the picture's square side. */
public class FrameRect {
    private int left;
    private int top;
    private int width;
    private int height;
    private int size;

    public FrameRect(int left, int top, int width, int height, int size) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSize() {
        return size;
    }
}
