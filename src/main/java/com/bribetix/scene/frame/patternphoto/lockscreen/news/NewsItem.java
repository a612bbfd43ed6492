/*
 * Holds one hot-word entry. Each getter returns what its matching setter stored, though the field
 * names differ: getKeyword is the shown word, getTitle is the image source, getDescription is an
 * optional page URL, getLink is compared with "webpage", and isRead decides whether the image
 * layout is used. Getters return values as stored, including null. The values given to
 * setImageUrl, setPinned, setVisible and setPosition are stored but have no getter.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen.news;

public class NewsItem {

    private String title;

    private String imageUrl;

    private String tag;

    private String url;

    private String type;

    private boolean hot;

    private boolean hasImage;

    private boolean highlight;

    private int sortOrder;

    public void setTitle(String title) {
        this.imageUrl = title;
    }

    public String getTitle() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.tag = imageUrl;
    }

    public void setDescription(String description) {
        this.url = description;
    }

    public String getDescription() {
        return url;
    }

    public void setLink(String type) {
        this.type = type;
    }

    public String getLink() {
        return type;
    }

    public void setKeyword(String keyword) {
        this.title = keyword;
    }

    public String getKeyword() {
        return title;
    }

    public void setPinned(boolean hot) {
        this.hot = hot;
    }

    public void setRead(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public boolean isRead() {
        return hasImage;
    }

    public void setVisible(boolean highlight) {
        this.highlight = highlight;
    }

    public void setPosition(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
