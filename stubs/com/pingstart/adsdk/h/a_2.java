package com.pingstart.adsdk.h;

/**
 * Stand-in for the PingStart native ad (obfuscated as com.pingstart.adsdk.h.a_2, also named h.a):
 * a plain ad made from the placement it was requested for.
 */
public class a_2 {
    private final String title;
    private final String description;

    public a_2(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
