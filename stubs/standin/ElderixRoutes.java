package standin;

/**
 * The answers StandInServer gives for the elderix ad SDK's servers: VAST tags (vast.example), the
 * tracking endpoint (track.example), built from its own small data.
 */
class ElderixRoutes {
	static boolean serves(String host) {
		return host.equals("vast.example") || host.equals("track.example");
	}

	/** {content type, body}, or null for a path it does not know. */
	static String[] answer(String host, String path) {
		if (host.equals("vast.example") && path.startsWith("/vast/")) {
			String vast = vast(path.substring("/vast/".length()));
			return vast == null ? null : new String[] {"application/xml", vast};
		}
		if (host.equals("track.example")) return new String[] {"application/json", "{}"};
		return null;
	}

	/**
	 * "wrapper-N" wraps "wrapper-(N-1)" and "wrapper-0" is an inline ad; "loop-a" and "loop-b"
	 * wrap each other.
	 */
	private static String vast(String name) {
		if (name.equals("loop-a")) return wrapper("http://vast.example/vast/loop-b", "loop-a");
		if (name.equals("loop-b")) return wrapper("http://vast.example/vast/loop-a", "loop-b");
		if (!name.startsWith("wrapper-")) return null;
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

	private static String wrapper(String next, String name) {
		return "<VAST version=\"2.0\"><Ad id=\"" + name + "\"><Wrapper><AdSystem>standin</AdSystem>"
				+ "<VASTAdTagURI>" + next + "</VASTAdTagURI>"
				+ "<Impression>http://track.example/imp/" + name + "</Impression>"
				+ "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">http://track.example/start/"
				+ name + "</Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
	}
}
