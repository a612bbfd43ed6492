package com.elderix.sdk.download;

import java.io.File;
import java.util.Comparator;

/**
 * One creative download: where from, where to, for which campaign and asset, and how urgent.
 */
public class CacheRecord {
	/** High-priority requests first, then lower priority values, then earlier starts. */
	public static class DownloadTaskComparator implements Comparator<CacheRecord> {
		@Override
		public int compare(CacheRecord a, CacheRecord b) {
			boolean ha = a.request != null && a.request.highPriority;
			boolean hb = b.request != null && b.request.highPriority;
			if (ha != hb) return ha ? -1 : 1;
			int pa = a.request != null ? a.request.priority : Integer.MAX_VALUE;
			int pb = b.request != null ? b.request.priority : Integer.MAX_VALUE;
			if (pa != pb) return pa < pb ? -1 : 1;
			return a.startTime < b.startTime ? -1 : (a.startTime == b.startTime ? 0 : 1);
		}
	}

	private String url;
	private String path;
	private String campaignId;
	private String assetId;
	private String checksum = null;
	private long expectedSize;
	private long size;
	private long startTime;
	private Downloader.DownloadListener listener;
	private Downloader.DownloadRequest request;
	private volatile boolean cancelled = false;

	public void setUrl(String url) { this.url = url; }
	public String getUrl() { return url; }
	public void setPath(String path) { this.path = path; }
	public String getPath() { return path; }
	public String getFilePath() { return path; }
	public String getName() { return path != null ? new File(path).getName() : null; }
	public void setCampaignId(String campaignId) { this.campaignId = campaignId; }
	public String getCampaignId() { return campaignId; }
	public void setAssetId(String assetId) { this.assetId = assetId; }
	public String getChecksum() { return checksum; }
	public void setExpectedSize(long size) { this.expectedSize = size; }
	public long getExpectedSize() { return expectedSize; }
	public long getSize() { return size; }
	public void setSize(long size) { this.size = size; }
	public void setStartTime(long time) { this.startTime = time; }
	public void setListener(Downloader.DownloadListener listener) { this.listener = listener; }
	public Downloader.DownloadListener getListener() { return listener; }
	public void setRequest(Downloader.DownloadRequest request) { this.request = request; }
	public Downloader.DownloadRequest getRequest() { return request; }
	public void cancel() { this.cancelled = true; }
	public boolean isCancelled() { return cancelled; }
}
