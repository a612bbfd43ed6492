package com.elderix.sdk.download;

import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.RetryingHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * Runs HTTP requests on the SDK's thread pool and answers through callbacks on that pool. JSON
 * calls parse the body as an object; a non-2xx status or a failure gives onError with the status,
 * or -1 when none arrived.
 */
public class HttpClient {
	public interface HttpCallback {
		void onSuccess(JSONObject response);

		void onError(int errCode);
	}

	public interface TextCallback {
		void onSuccess(String text);

		void onError(int errCode);
	}

	private final ExecutorService executor;

	public HttpClient(ExecutorService executor) {
		this.executor = executor;
	}

	/** GET of a JSON object; etag, when not empty, is sent as If-None-Match. */
	public void get(String url, String etag, HttpCallback callback) {
		send("GET", url, etag, null, callback);
	}

	public void fetch(String url, String etag, HttpCallback callback) {
		send("GET", url, etag, null, callback);
	}

	public void request(String url, String etag, HttpCallback callback) {
		send("GET", url, etag, null, callback);
	}

	public void post(String url, JSONObject body, HttpCallback callback) {
		send("POST", url, null, body, callback);
	}

	public void postJson(String url, JSONObject body, HttpCallback callback) {
		send("POST", url, null, body, callback);
	}

	public void getText(String url, TextCallback callback) {
		executor.execute(new UrlFetchTask(url, callback));
	}

	private void send(final String method, final String url, final String etag,
			final JSONObject body, final HttpCallback callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				JSONObject result = null;
				HttpURLConnection conn = null;
				try {
					String location = url;
					for (int hop = 0; hop < 5; hop++) {
						conn = (HttpURLConnection) new URL(location).openConnection();
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(60000);
						conn.setInstanceFollowRedirects(false);
						conn.setRequestMethod(method);
						conn.setRequestProperty("Accept", "application/json");
						if (etag != null && etag.length() > 0) conn.setRequestProperty("If-None-Match", etag);
						if (body != null) {
							conn.setDoOutput(true);
							conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
							OutputStream out = conn.getOutputStream();
							out.write(body.toString().getBytes("UTF-8"));
							out.close();
						}
						status = conn.getResponseCode();
						if (status == 301 || status == 302 || status == 303) {
							location = RetryingHttpClient.getRedirectLocation(conn, location);
							conn.disconnect();
							if (location == null) break;
							continue;
						}
						if (status >= 200 && status < 300) {
							String text = readAll(conn.getInputStream());
							result = text.trim().length() == 0 ? new JSONObject() : new JSONObject(text);
						}
						break;
					}
				} catch (Exception e) {
					Logger.debug("HTTP %s %s failed: %s", method, url, e.toString());
				} finally {
					if (conn != null) conn.disconnect();
				}
				if (result != null) {
					callback.onSuccess(result);
				} else {
					callback.onError(status);
				}
			}
		});
	}

	private static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
		in.close();
		return buffer.toString("UTF-8");
	}
}
