/*
 * Downloads a VAST document through HttpClient, parses it with an XmlPullParser into a VastAd, and
 * follows wrapper redirects until an inline ad is reached. It then hands the ad's JSON to the
 * ResultCallback. load creates one VastAd that is shared down the whole wrapper chain, so
 * impressions, trackers and media files from every level pile up in it, while single-value fields
 * are overwritten by later documents. The parse methods form a recursive descent: each starts on
 * its element's start tag, reads children until the matching end tag, and passes unknown children
 * to skipElement. When options is non-null, each fetched body or error code is also posted to the
 * options "url" before parsing.
 */
package com.elderix.sdk.vast;

import android.util.Xml;

import com.elderix.sdk.download.HttpClient;
import com.elderix.sdk.log.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VastParser {
	public interface ResultCallback {
		public void onError(int errCode);

		public void onSuccess(JSONObject ad);
	}

	/**
	 * Entry point. The result comes back through callback once the text request completes: either
	 * the final ad JSON or an error code.
	 */
	public static void load(final HttpClient client, final String url,
			final JSONObject options, final ResultCallback callback) {
		VastAd ad = new VastAd();
		fetchAndParse(ad, client, url, options, callback);
	}

	private static void fetchAndParse(final VastAd ad,
			final HttpClient client, final String url,
			final JSONObject options, final ResultCallback callback) {
		fetchAndParse(ad, client, url, options, callback,
				new HashSet<String>());
	}

	/**
	 * Fetches one document of the chain. visitedUrls travels with every recursive call, so a
	 * wrapper that points back to a URL already fetched ends with onError(-1) instead of looping.
	 */
	private static void fetchAndParse(final VastAd ad,
			final HttpClient client, final String url,
			final JSONObject options, final ResultCallback callback,
			final Set<String> visitedUrls) {
		// Cleared before each fetch because parseAd only ever sets the flag. Without this, an
		// inline response after a wrapper would look like another wrapper.
		ad.isWrapper = false;

		// Set.add returns false for a repeat URL. A wrapper without its own VASTAdTagURI keeps the
		// previous level's URI, so it also ends here.
		if (!visitedUrls.add(url)) {
			callback.onError(-1);
			return;
		}

		client.getText(url, new HttpClient.TextCallback() {
			@Override
			public void onSuccess(final String vastString) {
				// report data
				if (options != null && options.optString("url") != null) {
					// Reporting is fire-and-forget. Both outcomes of the post are ignored and any
					// exception while building it is swallowed, so it does not change the ad
					// result.
					try {
						JSONObject postData = new JSONObject();
						postData.put("url", url);
						postData.put("payload", vastString);
						if (options.optJSONObject("data") != null) {
							postData.put("extra", options.optJSONObject("data"));
						}

						client.postJson(options.optString("url"), postData,
								new HttpClient.HttpCallback() {
									@Override
									public void onSuccess(JSONObject data) {
									}

									@Override
									public void onError(int errCode) {
									}
								});
					} catch (Exception e) {
					}
				}

				// An empty body fails with -1 without being parsed.
				if (vastString.equals("")) {
					callback.onError(-1);
				} else {
					try {
						// Any exception from parsing lands in the catch below and becomes
						// onError(-1). This includes a NumberFormatException from a numeric
						// attribute or skip offset.
						VastParser.parseVast(ad, vastString);
						if (ad.isWrapper) {
							// Recurses with the same ad and visited set, so the next document adds
							// to what the wrappers collected.
							VastParser
									.fetchAndParse(ad, client, ad.vastAdTagUri,
											options, callback, visitedUrls);
						} else {
							// toJson may return null, and that null is passed on as the success
							// value.
							callback.onSuccess(ad.toJson());
						}
					} catch (Exception e) {
						callback.onError(-1);
						Logger.exception(e);
					}
				}

			}

			@Override
			public void onError(int errCode) {
				// report data
				if (options != null && options.optString("url") != null) {
					try {
						JSONObject postData = new JSONObject();
						postData.put("url", url);
						postData.put("payload", String.valueOf(errCode));
						if (options.optJSONObject("data") != null) {
							postData.put("extra", options.optJSONObject("data"));
						}

						client.postJson(options.optString("url"), postData,
								new HttpClient.HttpCallback() {
									@Override
									public void onSuccess(JSONObject data) {
									}

									@Override
									public void onError(int errCode) {
									}
								});
					} catch (Exception e) {
					}
				}

				// The HTTP error code is passed on unchanged, unlike parse failures, which report
				// -1.
				callback.onError(errCode);
			}
		});

	}

	/**
	 * The root element must be VAST, otherwise require throws. Each Ad child sets adId and is
	 * parsed into the same VastAd, so with several ads the last id wins and their content is
	 * merged.
	 */
	private static void parseVast(VastAd ad, String vast) throws IOException,
			XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(new StringReader(vast));
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "VAST");

		// Every parse method loops like this, calling next() until the END_TAG of the current
		// element and skipping text. This works because each child handler leaves the parser on
		// that child's own end tag.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name != null && name.equals("Ad")) {
				ad.adId = parser.getAttributeValue(null, "id");
				parseAd(ad, parser);
			} else {
				skipElement(parser);
			}
		}
	}

	/**
	 * Only InLine and Wrapper children are read. Anything else inside Ad is skipped whole.
	 */
	private static void parseAd(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Ad");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name != null && name.equals("InLine")) {
				parseInLine(ad, parser);
			} else if (name != null && name.equals("Wrapper")) {
				// Marks the ad so fetchAndParse follows vastAdTagUri after this document is done.
				ad.isWrapper = true;
				parseWrapper(ad, parser);
			} else {
				skipElement(parser);
			}
		}
	}

	private static void parseInLine(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "InLine");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name != null && name.equals("AdSystem")) {
				ad.adSystem = readTextElement(parser, "AdSystem");
			} else if (name != null && name.equals("AdTitle")) {
				ad.adTitle = readTextElement(parser, "AdTitle");
			} else if (name != null && name.equals("Impression")) {
				ad.addTracker(new Tracker("impression", readTextElement(parser,
						"Impression")));
			} else if (name != null && name.equals("Creatives")) {
				parseCreatives(ad, parser);
			} else {
				skipElement(parser);
			}
		}
	}

	/**
	 * Impressions and creatives are collected from the wrapper too, so its tracking URLs are kept
	 * next to the inline ad's.
	 */
	private static void parseWrapper(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Wrapper");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name != null && name.equals("Impression")) {
				ad.addTracker(new Tracker("impression", readTextElement(parser,
						"Impression")));
			} else if (name != null && name.equals("Creatives")) {
				parseCreatives(ad, parser);
			} else if (name != null && name.equals("VASTAdTagURI")) {
				parseVastAdTagUri(ad, parser);
			} else {
				skipElement(parser);
			}
		}
	}

	private static void parseVastAdTagUri(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		ad.vastAdTagUri = readTextElement(parser, "VASTAdTagURI");
	}

	private static void parseCreatives(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Creatives");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name != null && name.equals("Creative")) {
				// Overwritten by each Creative, so the last one's id is used. A missing attribute
				// gives null, and toJson then falls back to adId.
				ad.creativeId = parser.getAttributeValue(null, "id");
				parseCreative(ad, parser);
			} else {
				skipElement(parser);
			}
		}
	}

	private static void parseCreative(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Creative");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name != null && name.equals("Linear")) {
				ad.hasLinear = true;
				String skipStr = parser.getAttributeValue(null, "skipoffset");
				// Without a colon the value is taken as a percentage and its last character is
				// dropped: "25%" gives 25. With a colon it is a clock time: "00:00:05" gives 5000
				// ms. A missing attribute leaves earlier values in place.
				if (skipStr != null && skipStr.indexOf(":") < 0) {
					ad.skipOffsetIsPercent = true;
					ad.skipOffset = Long.parseLong(skipStr.substring(0,
							skipStr.length() - 1));
				} else if (skipStr != null && skipStr.indexOf(":") >= 0) {
					ad.skipOffsetIsPercent = false;
					ad.skipOffset = parseTime(skipStr);
				}
				parseLinear(ad, parser);
			} else {
				skipElement(parser);
			}
		}
	}

	/**
	 * Duration becomes milliseconds through parseTime. toJson later scales a percent skip offset
	 * by it.
	 */
	private static void parseLinear(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "Linear");
		while (parser.next() != XmlPullParser.END_TAG) {
			String name = parser.getName();
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (name != null && name.equals("Duration")) {
				ad.duration = parseTime(readTextElement(parser, "Duration"));
			} else if (name != null && name.equals("TrackingEvents")) {
				parseTrackingEvents(ad, parser);
			} else if (name != null && name.equals("MediaFiles")) {
				parseMediaFiles(ad, parser);
			} else if (name != null && name.equals("VideoClicks")) {
				parseVideoClicks(ad, parser);
			} else {
				skipElement(parser);
			}
		}
	}

	// Parses HH:MM:SS or HH:MM:SS.mmm into milliseconds; 0 if malformed.
	private static long parseTime(String timeString) {
		// For example, "01:02:03.500" gives 3600000 + 120000 + 3000 + 500 = 3723500. time is
		// assigned only after all parts parse, so any exception, such as too few fields, leaves it
		// at 0.
		long time = 0;
		String[] ts = timeString.split(":");
		try {
			long hoursAndMinutes = Long.parseLong(ts[0]) * 3600 * 1000
					+ Long.parseLong(ts[1]) * 60 * 1000;
			if (ts[2].indexOf(".") >= 0) {
				String[] sl = ts[2].split("\\.");
				time = hoursAndMinutes + Long.parseLong(sl[0]) * 1000
						+ Long.parseLong(sl[1]);
			} else {
				time = hoursAndMinutes + Long.parseLong(ts[2]) * 1000;
			}
		} catch (Exception e) {
			Logger.exception(e);
		}
		return time;
	}

	private static void parseMediaFiles(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "MediaFiles");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name != null && name.equals("MediaFile")) {
				// readText leaves the parser on the MediaFile end tag, whether the element held
				// text or was empty, and the closing require checks this.
				parser.require(XmlPullParser.START_TAG, null, "MediaFile");
				String type = parser.getAttributeValue(null, "type");
				String bitrateString = parser.getAttributeValue(null, "bitrate");
				String widthString = parser.getAttributeValue(null, "width");
				String heightString = parser.getAttributeValue(null, "height");
				// Replaces the literal sequences &amp;, &lt; and &gt; in the URL text.
				String url = readText(parser).replaceAll("&amp;", "&")
						.replaceAll("&lt;", "<").replaceAll("&gt;", ">");

				// Only video/mp4 entries are kept; other types are still read through, so parsing
				// continues. A missing numeric attribute defaults to 0, while a non-numeric one
				// throws and fails the whole load.
				if (type != null && "video/mp4".equals(type)) {
					MediaFile mediaFile = new MediaFile();
					mediaFile.url = url;
					mediaFile.type = type;
					mediaFile.bitrate = (bitrateString != null) ? Integer
							.parseInt(bitrateString) : 0;
					mediaFile.width = (widthString != null) ? Integer
							.parseInt(widthString) : 0;
					mediaFile.height = (heightString != null) ? Integer
							.parseInt(heightString) : 0;
					ad.mediaFiles.add(mediaFile);
				}

				parser.require(XmlPullParser.END_TAG, null, "MediaFile");
			} else {
				skipElement(parser);
			}
		}
	}

	private static void parseVideoClicks(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "VideoClicks");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();
			if (name != null && name.equals("ClickThrough")) {
				// A later ClickThrough replaces an earlier one, so an inline ad's value overrides
				// a wrapper's.
				ad.redirectUrl = readTextElement(parser, "ClickThrough");
			} else if (name != null && name.equals("ClickTracking")) {
				ad.addTracker(new Tracker("click", readTextElement(parser,
						"ClickTracking")));
			} else {
				skipElement(parser);
			}
		}
	}

	private static void parseTrackingEvents(VastAd ad, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "TrackingEvents");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name != null && name.equals("Tracking")) {
				// The event attribute becomes the tracker name, so toJson groups all URLs for the
				// same event under one key.
				String event = parser.getAttributeValue(null, "event");
				String text = readTextElement(parser, "Tracking");
				ad.addTracker(new Tracker(event, text));
			} else {
				skipElement(parser);
			}
		}
	}

	/**
	 * Returns the trimmed text of a simple element. Nested markup makes the end-tag require throw.
	 */
	private static String readTextElement(XmlPullParser parser, String tagName)
			throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, tagName);
		String text = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, tagName);
		return text;
	}

	/**
	 * For an empty element this returns "" and leaves the parser on its end tag. Otherwise it
	 * takes the text and moves to the next tag with nextTag, which throws if something other than
	 * whitespace and a tag follows.
	 */
	private static String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String text = "";
		if (parser.next() == XmlPullParser.TEXT) {
			text = parser.getText();
			parser.nextTag();
		}
		return text.trim();
	}

	/**
	 * Reads past a whole subtree by counting nested start and end tags from depth 1 and stops on
	 * the element's own end tag. For <a><b/></a>, depth goes 1, 2, 1, 0. It must be called on a
	 * START_TAG.
	 */
	private static void skipElement(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
