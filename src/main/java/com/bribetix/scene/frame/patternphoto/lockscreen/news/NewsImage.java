/*
 * Holds the URL of one image attached to a news feed.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen.news;

public class NewsImage {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }
}
