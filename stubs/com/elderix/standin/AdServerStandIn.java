package com.elderix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the elderix ad SDK's servers (VAST tags, tracking endpoint, ad source and provider
 * scripts, creatives). It listens on a loopback port; start() also sets http.proxyHost/http.proxyPort,
 * so every plain-HTTP request of HttpURLConnection reaches it whatever host the code names, and it
 * answers by path from its own small data. Every request is recorded as "METHOD path body".
 */
public class AdServerStandIn implements HttpHandler {
	private HttpServer server;
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public int start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) server.stop(0);
	}

	/** The recorded requests whose path starts with prefix. */
	public List<String> requestsTo(String prefix) {
		List<String> out = new ArrayList<String>();
		synchronized (requests) {
			for (String r : requests) {
				if (r.substring(r.indexOf(' ') + 1).startsWith(prefix)) out.add(r);
			}
		}
		return out;
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = read(exchange.getRequestBody());
			requests.add(exchange.getRequestMethod() + " " + path + " " + body);
			String type = "application/json";
			String answer;
			if (path.startsWith("/vast/")) {
				type = "application/xml";
				answer = vast(path.substring("/vast/".length()));
			} else {
				answer = "{}";
			}
			byte[] data = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(answer.length() == 0 ? 404 : 200, data.length == 0 ? -1 : data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	/**
	 * "wrapper-N" wraps "wrapper-(N-1)" and "wrapper-0" is an inline ad; "loop-a" and "loop-b"
	 * wrap each other.
	 */
	private static String vast(String name) {
		if (name.equals("loop-a")) return wrapper("http://vast.example/vast/loop-b", "loop-a");
		if (name.equals("loop-b")) return wrapper("http://vast.example/vast/loop-a", "loop-b");
		if (name.startsWith("wrapper-")) {
			int n = Integer.parseInt(name.substring("wrapper-".length()));
			if (n > 0) return wrapper("http://vast.example/vast/wrapper-" + (n - 1), name);
			return "<VAST version=\"2.0\"><Ad id=\"ad-" + name + "\"><InLine><AdSystem>standin</AdSystem>"
					+ "<AdTitle>Plain ad</AdTitle><Impression>http://track.example/imp/inline</Impression>"
					+ "<Creatives><Creative id=\"creative-1\"><Linear skipoffset=\"00:00:05\">"
					+ "<Duration>00:00:15</Duration><TrackingEvents>"
					+ "<Tracking event=\"start\">http://track.example/start/inline</Tracking></TrackingEvents>"
					+ "<VideoClicks><ClickThrough>http://landing.example/</ClickThrough></VideoClicks>"
					+ "<MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"500\" width=\"320\" height=\"240\">"
					+ "http://cdn.example/video.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
					+ "</InLine></Ad></VAST>";
		}
		return "";
	}

	private static String wrapper(String next, String name) {
		return "<VAST version=\"2.0\"><Ad id=\"" + name + "\"><Wrapper><AdSystem>standin</AdSystem>"
				+ "<VASTAdTagURI>" + next + "</VASTAdTagURI>"
				+ "<Impression>http://track.example/imp/" + name + "</Impression>"
				+ "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">http://track.example/start/"
				+ name + "</Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
		return buffer.toString("UTF-8");
	}
}
