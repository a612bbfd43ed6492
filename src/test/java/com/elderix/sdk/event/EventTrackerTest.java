package com.elderix.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.dispatch.SessionInfo;
import standin.StandInServer;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		server.route();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static SessionInfo session() {
		return new SessionInfo() {
			public int getVersion() { return 7; }
			public JSONObject toJson() { return null; }
			public boolean isTrackingAllowed() { return true; }
			public boolean isDebug() { return false; }
			public int getTagSegState() { return 1; }
			public boolean isAudienceReady() { return false; }
			public String getIdfa() { return "app-key"; }
			public String getAndroidId() { return "user-1"; }
			public int getGeoState() { return 2; }
			public String getCountry() { return "device-1"; }
			public String getRegion() { return null; }
			public long getTimestamp() { return 1000L; }
			public int getRetryCount() { return 1; }
			public List<String> getTags() { return Arrays.asList("sports"); }
		};
	}

	private void waitForFlush(File dir) throws Exception {
		for (int i = 0; i < 100 && (server.adRequestsTo("track.example/events").isEmpty() || dir.list().length > 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void eventsQueuedBeforeStartReachTheTrackingEndpointAndLeaveTheStore() throws Exception {
		EventTracker tracker = new EventTracker(session(), false);
		tracker.trackCustom("opened", new JSONObject().put("screen", "lock"));
		File dir = tmp.newFolder("I2WEVENTS");
		tracker.start(new Handler(Looper.getMainLooper()),
				SdkConfig2.parse(new JSONObject("{\"tracking_url\":\"http://track.example/events\",\"flush_interval\":0}")), dir);
		tracker.reportClose(42);
		waitForFlush(dir);

		List<String> posts = server.adRequestsTo("track.example/events");
		assertEquals(1, posts.size());
		String body = posts.get(0);
		JSONObject sent = new JSONObject(body.substring(body.indexOf('{')));
		assertEquals(2, sent.getJSONArray("events").length());
		JSONObject first = sent.getJSONArray("events").getJSONObject(0);
		assertEquals("opened", first.getString("type"));
		assertEquals("lock", first.getJSONObject("props").getString("screen"));
		assertEquals("sports", first.getJSONObject("props").getJSONArray("user_tags").getString(0));
		assertEquals(42, sent.getJSONArray("events").getJSONObject(1).getJSONObject("props").getInt("duration"));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void aTurkishDeviceSendsTheKeysAsTheServerSpellsThem() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			EventTracker tracker = new EventTracker(session(), false);
			File dir = tmp.newFolder("I2WEVENTS");
			tracker.start(new Handler(Looper.getMainLooper()),
					SdkConfig2.parse(new JSONObject("{\"tracking_url\":\"http://track.example/events\",\"flush_interval\":0}")), dir);
			tracker.reportClose(42);
			waitForFlush(dir);
		} finally {
			Locale.setDefault(locale);
		}
		String body = server.adRequestsTo("track.example/events").get(0);
		JSONObject sent = new JSONObject(body.substring(body.indexOf('{'))).getJSONArray("events").getJSONObject(0);
		assertEquals("app-key", sent.getString("device_id"));
		assertEquals(42, sent.getJSONObject("props").getInt("duration"));
	}

	@Test
	public void disabledTrackerSendsNothing() throws Exception {
		EventTracker tracker = new EventTracker(session(), true);
		File dir = tmp.newFolder("I2WEVENTS");
		tracker.start(new Handler(Looper.getMainLooper()),
				SdkConfig2.parse(new JSONObject("{\"tracking_url\":\"http://track.example/events\",\"flush_interval\":0}")), dir);
		tracker.reportClose(1);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		assertTrue(server.adRequestsTo("track.example/events").isEmpty());
		assertEquals(0, dir.list().length);
	}
}
