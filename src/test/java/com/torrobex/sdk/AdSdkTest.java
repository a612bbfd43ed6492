package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.activity.MainActivity;
import com.elderix.sdk.AdManager;
import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ui.view.card.CardsTest;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * The SDK as the launcher (MainActivity, an AdActivity) starts and stops it (through
 * com.torrobex.sdk.TorrobexSdk), against the stand-in servers: one campaign with a cap of two impressions a
 * day comes through the ad-list provider.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private final StandInServer server = new StandInServer();

	@Before
	public void setUp() throws Exception {
		CardsTest.forgetSdk();
		server.route();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private boolean requested(String hostAndPath) {
		return !server.adRequestsTo(hostAndPath).isEmpty();
	}

	/** How many events of this type the SDK posted to the tracking endpoint. */
	private long tracked(String type) {
		return server.adRequestsTo("track.example/events").stream().filter(r -> r.contains("\"type\":\"" + type + "\"")).count();
	}

	private static int readyAds(Application app) {
		List<InstreamADView> ads = AdManager.getAds(app, "lock", 0, 10);
		return ads == null ? -1 : ads.size();
	}

	@Test
	public void theHostsStartLoadsTheCampaignAndGetAdsGivesItUntilItsCapIsReached() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File creatives = new File(com.elderix.sdk.log.StorageUtils.getInstance(app).getCreativeDir());
		// a creative whose time ran out long ago, as the cache cleaner finds it
		new File(creatives, "42_image1.png").createNewFile();
		com.elderix.sdk.log.FileUtil.writeText(new File(creatives, "42.time").getPath(), "1000");

		ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(SdkManager.getInstance(app).isActive());
		Requests.await(() -> readyAds(app) == 1);

		assertTrue(requested("crystalexpress.optimix.cn/cdn/sdk/I2WAPI/serving_cfg"));
		assertTrue(requested("ads.example/script/1"));
		assertTrue(requested("ads.example/img/c1.png"));
		InstreamADView ad = AdManager.getAds(app, "lock", 0, 10).get(0);
		assertEquals(11, ad.getADID());
		assertTrue(ad.getChildCount() > 1);
		assertEquals(0, ad.getProps().getOid());
		assertEquals(0, AdManager.getAds(app, "lock", 1, 10).size());
		assertEquals(Campaign.CampaignState.READY, SdkManager.getInstance(app).getRepository().findCampaign("c1").getState());

		// two impressions use up the daily cap
		AdManager.playAd(app, "lock", 0, 0);
		AdManager.playAd(app, "lock", 0, 1);
		Requests.await(() -> readyAds(app) == 0);
		assertEquals(2, SdkManager.getInstance(app).getRepository().findCampaign("c1").getTotalImpression());

		// the app's first start was reported to the tracking endpoint, and the expired creative removed
		Requests.await(() -> requested("track.example/events"));
		Requests.await(() -> !new File(creatives, "42.time").exists());
		assertTrue(!new File(creatives, "42_image1.png").exists());

		// the main screen's start opened the SDK's session, and its stop closes it
		Requests.await(() -> tracked("open") > 0);
		long closes = tracked("close");
		host.pause().stop();
		assertTrue(!SdkManager.getInstance(app).isActive());
		Requests.await(() -> tracked("close") > closes);
	}

	@Test
	public void anArabicDeviceStoresTheCapCountsTheNextStartReadsBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ar"));
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			Requests.await(() -> readyAds(app) == 1);
			AdManager.playAd(app, "lock", 0, 0);
			Requests.await(() -> SdkManager.getInstance(app).getRepository().getFreqStates().stream()
					.anyMatch(row -> row.campaignId.equals("c1") && row.impressions == 1));
		} finally {
			Locale.setDefault(locale);
		}
	}
}
