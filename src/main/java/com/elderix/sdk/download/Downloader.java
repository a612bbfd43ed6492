package com.elderix.sdk.download;

import android.content.Context;

import com.elderix.sdk.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Downloads creatives one at a time on its own thread, most urgent first. A file is written to
 * "<path>.part" and renamed when complete, so a partial file is never taken for a creative.
 */
public class Downloader {
	public static final int ERROR_NETWORK = 1;
	public static final int ERROR_HTTP = 2;
	public static final int ERROR_SIZE = 3;
	public static final int ERROR_STORAGE = 4;

	public interface DownloadListener {
		/** False skips the download. */
		boolean onStart(CacheRecord record);

		void onCompleted(CacheRecord record);

		void onError(CacheRecord record, int errorCode);

		void onCancelled(CacheRecord record);
	}

	public static class DownloadRequest {
		final boolean highPriority;
		final int limit;
		final int priority;
		final int kind;
		final int maxRetries;
		final int attempt;

		public DownloadRequest(boolean highPriority, int limit, int priority, int kind, int maxRetries, int attempt) {
			this.highPriority = highPriority;
			this.limit = limit;
			this.priority = priority;
			this.kind = kind;
			this.maxRetries = maxRetries;
			this.attempt = attempt;
		}
	}

	public static String getErrorMessage(int errorCode) {
		switch (errorCode) {
		case ERROR_NETWORK: return "network";
		case ERROR_HTTP: return "http";
		case ERROR_SIZE: return "size mismatch";
		case ERROR_STORAGE: return "storage";
		default: return "unknown(" + errorCode + ")";
		}
	}

	private final Context context;
	private long preservedBytes;
	private long maxUsageBytes;
	private final PriorityQueue<CacheRecord> queue = new PriorityQueue<CacheRecord>(10, new CacheRecord.DownloadTaskComparator());
	private CacheRecord active = null;
	private Thread worker = null;
	private boolean running = false;

	public Downloader(Context context, long preservedBytes, long maxUsageBytes) {
		this.context = context;
		this.preservedBytes = preservedBytes;
		this.maxUsageBytes = maxUsageBytes;
	}

	public void setLimit(long maxUsageBytes) { this.maxUsageBytes = maxUsageBytes; }
	public void setExpiry(long preservedBytes) { this.preservedBytes = preservedBytes; }

	public synchronized void enqueue(CacheRecord record) {
		queue.add(record);
		notifyAll();
	}

	public synchronized void enqueueAll(PriorityQueue<CacheRecord> records) {
		queue.addAll(records);
		notifyAll();
	}

	/** Campaign ids queued or downloading. */
	public synchronized Set<String> getPendingKeys() {
		Set<String> keys = new HashSet<String>();
		for (CacheRecord record : queue) keys.add(record.getCampaignId());
		if (active != null) keys.add(active.getCampaignId());
		return keys;
	}

	/** Starts the downloads, or takes them up again after stop(). */
	public synchronized void start() {
		running = true;
		notifyAll();
		if (worker != null) return;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, "Downloader");
		worker.start();
	}

	/**
	 * Holds the queued downloads until start(); the running one finishes. The one worker stays, so
	 * no second download of a file can run beside the first.
	 */
	public synchronized void stop() {
		running = false;
	}

	/** Drops the queued downloads; the running one finishes. */
	public synchronized void clear() {
		for (CacheRecord record : queue) {
			if (record.getListener() != null) record.getListener().onCancelled(record);
		}
		queue.clear();
	}

	/** Drops the queued downloads and cancels the running one. */
	public synchronized void flush() {
		clear();
		if (active != null) active.cancel();
	}

	/** Removes the partial files left by interrupted downloads. */
	public synchronized void cleanUp() {
		File dir = new File(com.elderix.sdk.log.StorageUtils.getInstance(context).getCreativeDir());
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(".part") && (active == null || !files[i].getPath().equals(active.getPath() + ".part"))) {
				files[i].delete();
			}
		}
	}

	private void loop() {
		while (true) {
			CacheRecord record;
			synchronized (this) {
				while (queue.isEmpty() || !running) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				record = queue.poll();
				active = record;
			}
			DownloadListener listener = record.getListener();
			if (listener == null || listener.onStart(record)) {
				int error = download(record);
				if (listener != null) {
					if (record.isCancelled()) listener.onCancelled(record);
					else if (error == 0) listener.onCompleted(record);
					else listener.onError(record, error);
				}
			}
			synchronized (this) {
				active = null;
			}
		}
	}

	private int download(CacheRecord record) {
		File target = new File(record.getPath());
		File part = new File(record.getPath() + ".part");
		HttpURLConnection conn = null;
		try {
			if (target.getParentFile() != null) target.getParentFile().mkdirs();
			if (target.getParentFile() != null && target.getParentFile().getUsableSpace() - record.getExpectedSize() < preservedBytes) {
				return ERROR_STORAGE;
			}
			if (com.elderix.sdk.log.StorageUtils.getDirectorySize(target.getParent()) + record.getExpectedSize() > maxUsageBytes) {
				return ERROR_STORAGE;
			}
			conn = (HttpURLConnection) new URL(record.getUrl()).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			if (conn.getResponseCode() / 100 != 2) return ERROR_HTTP;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			long total = 0;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0 && !record.isCancelled()) {
					out.write(buffer, 0, n);
					total += n;
				}
			} finally {
				out.close();
				in.close();
			}
			if (record.isCancelled()) {
				part.delete();
				return 0;
			}
			if (record.getExpectedSize() > 0 && total != record.getExpectedSize()) {
				part.delete();
				return ERROR_SIZE;
			}
			target.delete();
			if (!part.renameTo(target)) return ERROR_STORAGE;
			record.setSize(total);
			return 0;
		} catch (Exception e) {
			Logger.debug("Download of %s failed: %s", record.getUrl(), e.toString());
			part.delete();
			return ERROR_NETWORK;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
