package standin;

/**
 * The answers StandInServer gives for the elderix ad SDK's servers, built from its own small data:
 * the SDK's CDN (crystalexpress.optimix.cn: serving config and placement hierarchy), the ad source
 * with one ad-list provider, its script and ad list of four campaigns on one placement, their
 * images and videos, and the geo service (ads.example), VAST
 * tags (vast.example) and the tracking endpoint (track.example).
 */
class ElderixRoutes {
	/** The campaign's image: a 4x4 PNG. */
	static final byte[] IMAGE = png();

	static boolean serves(String host) {
		return host.equals("vast.example") || host.equals("track.example") || host.equals("ads.example")
				|| host.equals("crystalexpress.optimix.cn");
	}

	static String[] answer(String host, String path) {
		if (host.equals("crystalexpress.optimix.cn") && path.endsWith("/serving_cfg")) {
			return json("{\"tracking_url\":\"http://track.example/events\",\"flush_interval\":0,"
					+ "\"ad_source_url\":\"http://ads.example/source\",\"geo_url\":\"http://ads.example/geo\",\"ph_url\":\"http://crystalexpress.optimix.cn/cdn/sdk/ph_cfg\","
					+ "\"ph_updated\":1,\"prefetch\":{\"ready\":false,\"mobile_types\":[\"IMAGE\",\"VIDEO\"],\"groups\":{\"lock\":{\"limit\":5}}}}");
		}
		if (host.equals("crystalexpress.optimix.cn") && path.endsWith("/ph_cfg")) {
			return json("{\"updated\":1,\"placements\":[{\"id\":\"lock\",\"name\":\"lock\",\"placements\":[\"lock\"]}]}");
		}
		if (host.equals("ads.example") && path.startsWith("/source/")) {
			return json("{\"providers\":[{\"provider_id\":1,\"url\":\"http://ads.example/script/1\",\"updated_time\":1,"
					+ "\"type\":\"ADLIST\",\"props\":{}}],\"units\":[],\"inventories\":[],\"app\":{\"name\":\"standin\"}}");
		}
		if (host.equals("ads.example") && path.equals("/script/1")) {
			return json("{\"getAdListTag\":{\"retValue\":{\"action\":\"HTTP\",\"url\":\"http://ads.example/adlist/1\","
					+ "\"method\":\"GET\",\"type\":\"JSON\",\"callback\":\"onAdList\"}},"
					+ "\"onAdList\":{\"calls\":[{\"method\":\"emit\",\"params\":{\"type\":\"UPDATE_AD_LIST\",\"adlist\":\"$data\"}}]}}");
		}
		if (host.equals("ads.example") && path.equals("/adlist/1")) {
			return json("{\"ref\":\"list-1\",\"campaigns\":[" + campaign("c1", 11, "SPLASH2_IMAGE_GENERAL_P",
					"\"freq_caps\":[{\"window\":86400000,\"impressions\":2}]", image("image1", "c1"))
					+ "," + campaign("c2", 12, "SPLASH2_VIDEO_GENERAL_L", "\"allowed_impression\":1",
							video("c2") + "," + image("cover", "c2-cover") + "," + image("action_button", "c2-action"))
					+ "," + campaign("c3", 13, "SPLASH2_VIDEO_APPINSTALL_L", "\"allowed_impression\":-1",
							video("c3") + "," + image("cover", "c3-cover"))
					+ "," + campaign("c4", 14, "CARD_VIDEO_GENERAL", "\"allowed_impression\":-1",
							video("c4") + "," + image("cover", "c4-cover")) + "]}");
		}
		if (host.equals("ads.example") && path.equals("/geo")) {
			return json("{\"geo_id\":1,\"group_id\":1,\"region\":\"standin\"}");
		}
		if (host.equals("ads.example") && path.startsWith("/video/")) {
			return new String[] {"video/mp4", path};
		}
		if (host.equals("vast.example") && path.startsWith("/vast/")) {
			String vast = vast(path.substring("/vast/".length()));
			return vast == null ? null : new String[] {"application/xml", vast};
		}
		if (host.equals("track.example")) return json("{}");
		return null;
	}

	/** A campaign of the ad list on the "lock" placement through a unit of its own, its click opening its landing page. */
	private static String campaign(String id, int adId, String type, String limit, String assets) {
		return "{\"campaign_id\":\"" + id + "\",\"ad_id\":" + adId + ",\"network_id\":1,\"unit_id\":" + (adId + 90) + ",\"creative_type\":\""
				+ type + "\",\"placements\":[\"lock\"],\"placement_groups\":[\"lock\"]," + limit
				+ ",\"actions\":{\"*\":{\"click\":{\"action\":\"REDIRECT\",\"value\":\"http://landing.example/" + id
				+ "\"}}},\"assets\":{" + assets + "}}";
	}

	private static String image(String name, String file) {
		return "\"" + name + "\":{\"type\":\"IMAGE\",\"url\":\"http://ads.example/img/" + file + ".png\",\"size\":"
				+ IMAGE.length + ",\"width\":4,\"height\":4}";
	}

	/** A campaign's video asset; the file served for it is its own path's bytes. */
	private static String video(String id) {
		return "\"video\":{\"type\":\"VIDEO\",\"url\":\"http://ads.example/video/" + id + ".mp4\",\"size\":"
				+ ("/video/" + id + ".mp4").length() + ",\"width\":640,\"height\":360,\"duration\":10000}";
	}

	private static String[] json(String body) {
		return new String[] {"application/json", body};
	}

	private static byte[] png() {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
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
