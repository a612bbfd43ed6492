/*
 * A plain holder for one lock screen entry: display text, icon and thumbnail, a link, an image
 * URL, a package name, position, timestamp and type values, plus two ad-related references. All
 * fields are public and set directly by callers.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class LockscreenItem {
    public Drawable icon;
    public Bitmap thumbnail;
    public String title;
	public String subtitle;
	public String description;
    public String actionUrl;
    
    // adinfo
    public com.pingstart.adsdk.h.a_2 adInfo;
    
    // native ad
    public com.talvivia.android.lib.ad.interstitial.ViewClickListener nativeAd;
    
    public String packageName;
    public String imageUrl;
    public int position;
    public long timestamp;
    public int type;
    
    // do not perform deep copy, only copy references
    public void copyFrom(LockscreenItem other) {
    	// Copies every field of other, so both items then share the same Drawable, Bitmap and ad
    	// objects, and a change made through one is seen through the other; other must not be
    	// null.
    	this.subtitle = other.subtitle;
        this.description = other.description;
        this.actionUrl = other.actionUrl;
        this.icon = other.icon;
        this.packageName = other.packageName;
        this.imageUrl = other.imageUrl;
        this.position = other.position;
        this.timestamp = other.timestamp;
        this.type = other.type;
        this.title = other.title;
        this.thumbnail = other.thumbnail;
        this.adInfo = other.adInfo;
        this.nativeAd = other.nativeAd;
    }
}
