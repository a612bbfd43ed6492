package com.elderix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bribetix.scene.frame.patternphoto.Requests;
import com.elderix.sdk.adnetwork.AdRepository;
import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.log.FileUtils;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.ratio.BitmapCache;
import com.elderix.sdk.ui.view.card.CardsTest;
import com.elderix.sdk.ui.view.widget.AudioToggleView;
import com.torrobex.sdk.InstreamADView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * The SDK through AdManager on a tablet (phones get no video campaigns) against the stand-in's ad
 * list: c1 a portrait splash image (two impressions a day), c2 a landscape splash video with its
 * engage button (one impression in all), c3 a landscape install video, c4 a card video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class AdManagerTest {
	private final StandInServer server = new StandInServer();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CardsTest.forgetSdk();
		server.route();
	}

	/** What the SDK kept goes too: its folders are the same for every later test. */
	@After
	public void tearDown() throws Exception {
		server.stop();
		new CardsTest().tearDown();
		StorageUtils storage = StorageUtils.getInstance(app);
		for (String dir : new String[] {storage.getCreativeDir(), storage.getDataDir()}) {
			for (File file : new File(dir).listFiles()) FileUtils.deleteRecursively(file);
		}
	}

	private boolean requested(String request) {
		return server.adRequests.stream().anyMatch(r -> r.startsWith(request));
	}

	private List<Integer> served() {
		List<Integer> ids = new ArrayList<Integer>();
		for (InstreamADView ad : AdManager.getAds(app, "lock", 0, 10)) ids.add(ad.getADID());
		return ids;
	}

	private static AdRepository repository(Application app) {
		return SdkManager.getInstance(app).getRepository();
	}

	/** The card's image buttons whose art (background or image) is shown. */
	private static List<ImageButton> buttons(RelativeLayout card) {
		List<ImageButton> buttons = new ArrayList<ImageButton>();
		for (int i = 0; i < card.getChildCount(); i++) {
			View child = card.getChildAt(i);
			if (child instanceof ImageButton && (child.getBackground() instanceof BitmapDrawable
					|| ((ImageButton) child).getDrawable() instanceof BitmapDrawable)) buttons.add((ImageButton) child);
		}
		return buttons;
	}

	/** Whether the view's background is the SDK's art of that name (the drawable cache keeps one bitmap a file). */
	private boolean shows(View view, String art) {
		return view.getBackground() instanceof BitmapDrawable && ((BitmapDrawable) view.getBackground()).getBitmap()
				== ((BitmapDrawable) BitmapCache.getInstance(app).loadDrawable(art)).getBitmap();
	}

	@Test
	public void eachCampaignGetsItsOwnCardFilesAndCountsAndATapActsOnIt() throws Exception {
		AdManager.initialize(app, true, false);
		// the host comes to the front while the creatives download: its session asks for the ad
		// list again, and the campaigns of the new list still get ready
		Requests.await(() -> requested("GET ads.example/img/"));
		AdManager.resume(app);
		Requests.await(() -> served().equals(Arrays.asList(11, 12, 13, 14)));
		File creatives = new File(StorageUtils.getInstance(app).getCreativeDir());
		assertTrue(new File(creatives, "12_cover.png").exists() && new File(creatives, "13_cover.png").exists());

		// the three splash cards on top with their skip buttons; the two landscape cards: the screen on
		// its side, the engage button with the campaign's image, the install button and the ad mark
		// with their art
		List<InstreamADView> ads = AdManager.getAds(app, "lock", 0, 10);
		for (InstreamADView card : ads.subList(0, 3)) assertTrue(shows(card.getChildAt(card.getChildCount() - 1), "btn_skip_nm.png"));
		int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = app.getResources().getDisplayMetrics().heightPixels;
		for (InstreamADView card : ads.subList(1, 3)) {
			assertEquals(Math.max(screenWidth, screenHeight), card.getLayoutParams().width);
			assertEquals(Math.min(screenWidth, screenHeight), card.getLayoutParams().height);
			card.resume();
		}
		Requests.await(() -> buttons(ads.get(1)).size() == 2);
		assertTrue(buttons(ads.get(1)).get(0).getDrawable() instanceof BitmapDrawable);
		ImageButton install = buttons(ads.get(2)).get(0);
		assertTrue(install.getBackground() instanceof BitmapDrawable);
		assertTrue(ads.get(2).getChildAt(ads.get(2).getChildCount() - 2).getBackground() instanceof BitmapDrawable);

		// the card video plays from a tap on its cover; its sound button shows the sound off, and a
		// tap turns it on
		InstreamADView video = ads.get(3);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(creatives, "14_video.mp4").getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		video.resume();
		video.pause();
		View sound = video.findViewByPredicate(v -> v instanceof AudioToggleView);
		ViewGroup body = (ViewGroup) sound.getParent();
		((TextureView) body.getChildAt(0)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		body.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shows(sound, "stream_audio_off.png"));
		sound.performClick();
		assertTrue(shows(sound, "stream_audio_on.png"));

		// a tap on the install button is c3's click and opens its landing page
		install.performClick();
		Requests.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(1, repository(app).findCampaign("c3").getTotalClick());
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://landing.example/c3", opened.getDataString());

		// c1 stops at its cap, c3's impression counts on c3, c2 goes after its one impression
		AdManager.playAd(app, "lock", 0, 0);
		AdManager.playAd(app, "lock", 0, 1);
		Requests.await(() -> served().equals(Arrays.asList(12, 13, 14)));
		AdManager.playAd(app, "lock", 1, 0);
		Requests.await(() -> repository(app).findCampaign("c3").getTotalImpression() == 1);
		AdManager.playAd(app, "lock", 0, 0);
		Requests.await(() -> served().equals(Arrays.asList(13, 14)));
		assertEquals(2, repository(app).findCampaign("c1").getTotalImpression());

		// the session asked the serving config's geo endpoint
		assertTrue(requested("GET ads.example/geo"));
	}
}
