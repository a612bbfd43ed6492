/*
 * One entry of the pattern style list, built by the page loader from JSON. Title, url, free flag,
 * preview, sku, type and ad flag are fixed when it is built, while selection, state and the
 * downloaded flag can change later through setters.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model;

public class StyleItem {

    private String title;
    private String url;
    private boolean free;
    private String preview;
    private String sku;
    private int type;
    private boolean showAd;
    private boolean selected;
    private int state;
    /**
     * Starts from the stored flag keyed by url that the loader passes in, and can be changed later
     * through setDownloaded.
     */
    private boolean downloaded;

    public StyleItem(String title, String url, boolean free, String preview, String sku, int type, boolean isShowAd, boolean downloaded) {
        this.title = title;
        this.url = url;
        this.free = free;
        this.preview = preview;
        this.sku = sku;
        this.type = type;
        this.showAd = isShowAd;
        this.selected = false;
        // Every item starts in state 1; other values come only through setState.
        this.state = 1;
        this.downloaded = downloaded;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFree() {
        return free;
    }

    public String getPreview() {
        return preview;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

}
