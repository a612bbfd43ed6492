/*
 * Holds one feed entry's text fields, image list and counts. The title, author and summary getters
 * return an empty string instead of null; the thumbnail, URL and items getters return the stored
 * value as is.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen.news;

import java.util.List;

public class NewsFeed {
	
	private String title;
	
	private String subtitle;
	
	private String description;
	
	private String cover;
	
	private String category;
	
	private String source;
	
	private String footer;
	
	private List<NewsImage> items;
	
	private int total;
	
	private int count;
	
	private int offset;
	
	/**
	 * Several accessors store into fields with other names. setAuthor writes subtitle, setSummary
	 * writes description, setThumbnail writes cover, setUrl writes category, setPublishDate writes
	 * footer, setTotal writes count, setPriority writes total and setWeight writes offset. The
	 * values given to setSource and setPublishDate have no getter.
	 */
	public void setAuthor(String author) {
		this.subtitle = author;
	}
	
	public String getAuthor() {
		return subtitle == null ? "" : subtitle;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title == null ? "" : title;
	}
	
	public void setSummary(String description) {
		this.description = description;
	}
	
	public String getSummary() {
		return description == null ? "" : description;
	}
	
	public void setThumbnail(String thumbnail) {
		this.cover = thumbnail;
	}
	
	public String getThumbnail() {
		return cover;
	}
	
	public void setUrl(String category) {
		this.category = category;
	}
	
	public String getUrl() {
		return category;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setPublishDate(String publishDate) {
		this.footer = publishDate;
	}
	
	public void setItems(List<NewsImage> itemsList) {
		this.items = itemsList;
	}
	
	public List<NewsImage> getItems() {
		return items;
	}
	
	public void setTotal(int total) {
		this.count = total;
	}
	
	public int getTotal() {
		return count;
	}
	
	public void setPriority(int priority) {
		this.total = priority;
	}
	
	public int getPriority() {
		return total;
	}
	
	public void setWeight(int weight) {
		this.offset = weight;
	}
	
	public int getWeight() {
		return offset;
	}
}
