/*
 * Sends JSON POSTs and plain GETs with HttpURLConnection and follows 301, 302 and 303 redirects by
 * hand. Each request opens a fresh connection with automatic redirects off, so the status reaches
 * isRedirectCode, and getRedirectLocation resolves the Location header against the current URL
 * through rebuildUri, resolveUri and normalizePath. The four-argument post repeats
 * postWithRedirects with a growing sleep kept in an instance field across calls; the
 * three-argument post makes one attempt and reports through ResponseCallback.
 */
package com.elderix.sdk.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Stack;

import org.json.JSONObject;

public class RetryingHttpClient {

	private boolean debug = false;

	private int readTimeout = 10000;

    /**
     * Shared by every retrying post on this instance: it grows by 5000 ms after each failed
     * attempt, caps at 180000 ms and returns to 5000 only after a success, so a run of failing
     * calls keeps the longer delay.
     */
    private long retryDelay = 5000L;

	public RetryingHttpClient(boolean debug) {
		this.debug = debug;
	}

	public RetryingHttpClient(boolean debug, int readTimeout) {
		this.debug = debug;
		setReadTimeout(readTimeout);
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	static public String getRedirectLocation(HttpURLConnection conn, String locationUrl) {
		String location = null;
		try {
			// A missing Location header makes getHeaderField return null and replaceAll throw,
			// which the catch turns into a null result; spaces are escaped so that new URI accepts
			// the value.
			location = conn.getHeaderField("Location").replaceAll(" ", "%20") ;
			URI uri = new URI(location);
			if(!uri.isAbsolute()) {  // URLから相対パスが返されたとき
				uri = resolveUri(rebuildUri(new URI(locationUrl), true), uri);
				location = uri.toString();
			}
		} catch(Exception e) {
			location = null;
		}
		return location;
	}
	/*
	 * リダイレクトに対応したGET
	 */
	public boolean requestGet(String source, int depth) {
		// The first call passes depth 0, so requests are made at depths 0 to 9 and a chain that
		// needs a tenth redirect yields false.
		if(depth >= 10) {
			return false;
		}

		HttpURLConnection conn = null;
		BufferedReader reader=null;
		boolean result = false;
		try{
			conn = openConnection(source, "GET");
			conn.connect();

			int status = conn.getResponseCode();
			if(isRedirectCode(status)) {
				String location = getRedirectLocation(conn, source);
				if(location != null) {
					result = requestGet(location, depth+1);
				} else {
					// A redirect whose location cannot be read still counts as success, as does a
					// 400 below; any other status or an exception yields false.
					result = true;
				}
			} else if(isSuccessCode(status)){
				result = true;
			} else if(status == 400){
				result = true;
			}
		} catch (Exception e) {
			Logger.exception(e);
		}finally{
			closeQuietly(reader, conn);
		}
		return result;
	}

	public boolean post(String target, JSONObject jsonBody, ResponseCallback callback, int exceptRetryCount) {

		boolean success = false;
		int retryCount=0;
		// exceptRetryCount counts retries after the first attempt, so 2 allows three attempts;
		// from the initial 5000 ms with all three failing, the sleeps are 5000, 10000 and 15000
		// ms, the last after the final attempt, leaving retryDelay at 20000 for the next call.
		while(retryCount<=exceptRetryCount){ // ※例外リトライ回数
			success=postWithRedirects( target, jsonBody, 0);
			if(success){
				break;
			}

			retryCount++;

            try{
				Thread.sleep(retryDelay);
			}catch(Exception e){
				if(debug){
					Logger.exception(e);
				}
			}

            retryDelay += 5000;
            if(retryDelay>180000){
                retryDelay=180000;
            }
		}
		if(success){
            retryDelay = 5000;
        }

		if(callback!=null){
			if(success){
				// The callback never sees the real response: success is reported as status 200
				// with body "{}", failure as -1 with an empty message and no cause.
				callback.onResponse(200, "{}");
			}
			else{
				callback.onError(-1, "", null);
			}
		}

		return success;
	}

	/**
	 * リダイレクトに対応したPOST
	 */
	private boolean postWithRedirects(String target, JSONObject jsonBody, int depth) {

		HttpURLConnection conn = null;
		boolean result = false;
		try {

			if(debug) Logger.warn("URL[%s] redirectCount[%d]", target, depth);

			if(depth >= 10) {
				return false;
			}
			conn = openConnection(target, "POST");

			configureOutput(conn);
			setJsonHeaders(conn);
			// The body is written before getResponseCode sends the request; on a redirect the same
			// JSON body is posted again to the new location rather than switching to GET.
			writeBody(conn, null, jsonBody);

			int status = conn.getResponseCode();

			if (isRedirectCode(status)) {
				String location = getRedirectLocation(conn, target);
				if (location != null) {
					return postWithRedirects(location, jsonBody, depth+1);
				}
				return true;
			} else if(isSuccessCode(status)){
				return true;
			}

			return result;
		}
		catch (Exception e) {
		}
		finally{
			closeQuietly(null, conn);
		}

		return result;
	}

	public boolean post(String target, JSONObject jsonBody, ResponseCallback callback) {

		boolean result = true;
		OutputStream out = null;
		BufferedReader reader = null;

		HttpURLConnection conn = null;
		int status = 0;
		try {
			if(debug){
				Logger.warn("URL[%s]", target);
			}

			conn = openConnection(target, "POST");

			configureOutput(conn);
			setJsonHeaders(conn);
			writeBody(conn, out, jsonBody);

			status = conn.getResponseCode();
			if (isSuccessCode(status)) {
				StringBuilder bodyBuilder = new StringBuilder();
				// Only 2xx bodies are read, with lines joined and no separators; redirects are not
				// followed here, so a 3xx goes to onError with the server's message.
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line = null;
				while((line=reader.readLine()) != null) {
					bodyBuilder.append(line);
				}
				reader.close();

				if(callback != null) { callback.onResponse(status,bodyBuilder.toString()); }
			} else {
				notifyError(callback, status, conn.getResponseMessage(), null);
				result = false;
			}

			return result;
		}
		catch (Exception e) {
			notifyError(callback, status, e.getMessage(), e);
			result = false;
		}
		finally{
			closeQuietly(reader, conn);
		}

		return result;
	}

	private void notifyError(ResponseCallback callback, int status, String msg, Exception cause) {
		if(callback != null) {
			callback.onError(status, msg, cause);
		}
	}

	private void configureOutput(HttpURLConnection conn) {
		conn.setDoInput(true);
		conn.setDoOutput(true);
	}

	private void setJsonHeaders(HttpURLConnection conn) {
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Accept", "application/json");
	}

	private void writeBody(HttpURLConnection conn, OutputStream out, JSONObject jsonBody) throws IOException {
		out = conn.getOutputStream();
		out.write(jsonBody.toString().getBytes("UTF-8"));
		out.flush();
		out.close();
	}

	private HttpURLConnection openConnection(String target, String method) throws IOException {
		URL u = new URL(target);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(readTimeout);
		// リダイレクトは自前で処理する
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod(method);

		return conn;
	}

	private void closeQuietly(BufferedReader reader, HttpURLConnection conn) {
		if(reader != null) { try{ reader.close(); }catch(IOException e){} }
		disconnect(conn);
	}

	private void disconnect(HttpURLConnection conn) {
		if(conn != null) { conn.disconnect(); }
	}

	private boolean isRedirectCode(int status) {
		// Only 301, 302 and 303 count as redirects; 307, 308 and other 3xx codes are treated as
		// neither redirect nor success.
		return (status != HttpURLConnection.HTTP_OK)
				&& ((status == HttpURLConnection.HTTP_MOVED_TEMP) || (status == HttpURLConnection.HTTP_MOVED_PERM)
				|| (status == HttpURLConnection.HTTP_SEE_OTHER));
	}

	private boolean isSuccessCode(int status) {
		return (200 <= status && status < 300);
	}

	static private URI rebuildUri(URI uri, boolean discardFragment)
			throws URISyntaxException {
		if (uri == null) {
			throw new IllegalArgumentException("URI may nor be null");
		}
		String scheme = uri.getScheme();
		String host = uri.getHost();

		int port = uri.getPort();
		String path = uri.getRawPath();
		String query = uri.getRawQuery();

		String fragment = discardFragment ? null : uri.getRawFragment();

		StringBuilder buffer = new StringBuilder();
		if (host != null) {
			if (scheme != null) {
				buffer.append(scheme).append("://");
			}
			buffer.append(host);
			if (port > 0) {
				buffer.append(':').append(port);
			}
		}

		if (path == null || !path.startsWith("/")) {
			buffer.append('/');
		}
		if (path != null) {
			buffer.append(path);
		}
		if (query != null) {
			buffer.append('?').append(query);
		}
		if (fragment != null) {
			buffer.append('#').append(fragment);
		}
		return new URI(buffer.toString());
	}

	/*
	 * 相対URIを絶対URIに変換する
	 */
	static private URI resolveUri(URI base, URI reference) {
		if (base == null) {
			throw new IllegalArgumentException("Base URI may nor be null");
		}
		if (reference == null) {
			throw new IllegalArgumentException("Reference URI may nor be null");
		}
		String s = reference.toString();
		URI resolved;
		if (s.startsWith("?")) {
			String baseUri = base.toString();
			if (baseUri.indexOf('?') > -1) {
				baseUri = baseUri.substring(0, baseUri.indexOf('?'));
			}
			resolved = URI.create(baseUri + reference.toString());
		} else {
			// An empty reference is resolved as "#" and the fragment is then cut off, which yields
			// the base itself; other references use URI.resolve and then have their dot segments
			// removed.
			resolved = base.resolve(s.length() == 0 ? URI.create("#")
					: reference);
			boolean emptyReference = reference.toString().length() == 0;
			if (emptyReference) {
				String resolvedString = resolved.toString();
				resolved = URI.create(resolvedString.substring(0, resolvedString.indexOf('#')));
			}
			resolved = normalizePath(resolved);
		}
		return resolved;
	}

	private static URI normalizePath(URI uri) {
		String path = uri.getPath();
		// Leaves the URI alone unless the path contains "/."; otherwise empty and "." segments are
		// dropped and ".." pops the previous one: /a/b/../c/./d becomes /a/c/d, /../x becomes /x,
		// and a trailing slash is lost.
		if (path == null || path.indexOf("/.") == -1) {
			return uri;
		}
		String[] inputSegments = path.split("/");
		Stack<String> outputSegments = new Stack<String>();
		for (int i = 0; i < inputSegments.length; i++) {
			if ((inputSegments[i].length() == 0) || (".".equals(inputSegments[i]))) {
				// Do nothing
			} else if ("..".equals(inputSegments[i])) {
				if (!outputSegments.isEmpty()) {
					outputSegments.pop();
				}
			} else {
				outputSegments.push(inputSegments[i]);
			}
		}
		StringBuilder outputBuffer = new StringBuilder();
		for (String outputSegment : outputSegments) {
			outputBuffer.append('/').append(outputSegment);
		}
		try {
			return new URI(uri.getScheme(), uri.getAuthority(),
					outputBuffer.toString(), uri.getQuery(), uri.getFragment());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 成功・失敗をCallBackする
	 *
	 */
	public interface ResponseCallback {
		abstract public void onResponse(int status, String responseBody);
		/**
		 * Status is the HTTP code, 0 when an exception happened before a response code arrived, or
		 * -1 from the retrying post; cause is set only for exceptions.
		 */
		abstract public void onError(int status, String error, Exception cause);
	}
}
