package com.elderix.sdk.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elderix.sdk.download.HttpClient;
import standin.StandInServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {
	private final StandInServer server = new StandInServer();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private JSONObject ad;
	private int error;

	@Before
	public void setUp() throws Exception {
		server.route();
	}

	@After
	public void tearDown() {
		executor.shutdownNow();
		server.stop();
	}

	private void load(String url) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		VastParser.load(new HttpClient(executor), url, null, new VastParser.ResultCallback() {
			@Override
			public void onError(int errCode) {
				error = errCode;
				done.countDown();
			}

			@Override
			public void onSuccess(JSONObject result) {
				ad = result;
				done.countDown();
			}
		});
		done.await(20, TimeUnit.SECONDS);
	}

	@Test
	public void wrapperChainResolvesToInlineAdWithEveryWrappersTrackers() throws Exception {
		load("http://vast.example/vast/wrapper-2");
		assertEquals(3, server.adRequestsTo("vast.example/vast/").size());
		assertEquals("Plain ad", ad.getString("ad_title"));
		JSONObject creative = ad.getJSONObject("creative");
		assertEquals("http://cdn.example/video.mp4", creative.getJSONArray("assets").getJSONObject(0).getString("url"));
		assertEquals(15, creative.getLong("duration") / 1000);
		assertEquals(3, ad.getJSONObject("trackers").getJSONArray("start").length());
	}

	@Test
	public void wrapperLoopIsRefused() throws Exception {
		load("http://vast.example/vast/loop-a");
		assertNull(ad);
		assertEquals(-1, error);
		assertEquals(2, server.adRequestsTo("vast.example/vast/").size());
	}

	@Test
	public void missingDocumentReportsTheStatus() throws Exception {
		load("http://vast.example/vast/none");
		assertNull(ad);
		assertEquals(404, error);
	}
}
