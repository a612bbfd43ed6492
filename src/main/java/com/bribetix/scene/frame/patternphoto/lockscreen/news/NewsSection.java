/*
 * Holds a section title and its items keyed by position; HotWordCard needs at least ten items.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen.news;

import android.util.SparseArray;

public class NewsSection {
	
	private SparseArray<NewsItem> items;
	
	private String title;

	public SparseArray<NewsItem> getItems() {
		return items;
	}

	public void setItems(SparseArray<NewsItem> items) {
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
