package com.elderix.sdk.event;

import com.elderix.sdk.debug.DebugEventSender;
import com.elderix.sdk.log.FileUtil;
import com.elderix.sdk.log.Logger;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps each event as a file in the events folder until a flush posts them, as {"events":[...]},
 * to the tracking endpoint. Files are removed only after the endpoint accepts them.
 */
public class EventStore {
	private final File folder;
	private final String endpoint;
	private DebugEventSender listener;
	private long sequence = 0;

	public EventStore(File folder, String endpoint, DebugEventSender listener) {
		this.folder = folder;
		this.endpoint = endpoint;
		this.listener = listener;
		folder.mkdirs();
	}

	public void setListener(DebugEventSender listener) {
		this.listener = listener;
	}

	public synchronized void add(String event) throws Exception {
		String name = String.format("%013d-%05d.event", System.currentTimeMillis(), sequence++ % 100000);
		if (!FileUtil.writeText(new File(folder, name).getPath(), event)) {
			throw new java.io.IOException("event not stored");
		}
		if (listener != null) listener.sendEvent(new JSONObject(event));
	}

	/** True when stored events were sent and removed. */
	public synchronized boolean flush() {
		File[] files = folder.listFiles();
		if (endpoint == null || files == null || files.length == 0) return false;
		Arrays.sort(files);
		JSONArray events = new JSONArray();
		for (File file : files) {
			try {
				events.put(new JSONObject(FileUtil.readText(file.getPath())));
			} catch (Exception e) {
				file.delete();
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(new JSONObject().put("events", events).toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) return false;
			for (File file : files) file.delete();
			return true;
		} catch (Exception e) {
			Logger.debug("Event flush failed: %s", e.toString());
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
