package com.elderix.sdk.ui.view.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ratio.DimensionResolver;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;

import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.creative.CreativeType;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Cards built through the registry from a campaign whose creatives are files on disk. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<String>();

	private final ViewFactory.AdEventListener listener = new ViewFactory.AdEventListener() {
		public void onStart() { events.add("start"); }
		public void onProgress(int current, int total) {}
		public void onStop() { events.add("stop"); }
		public void onClick() { events.add("click"); }
		public void onMute() { events.add("mute"); }
		public void onUnmute() { events.add("unmute"); }
		public void onReplay() { events.add("replay"); }
		public void onPause() { events.add("pause"); }
		public void onResume() { events.add("resume"); }
		public void onClose() { events.add("close"); }
		public void onPlaybackStart() {}
		public void onFirstQuartile() {}
		public void onMidpoint() {}
		public void onThirdQuartile() {}
		public void onComplete() {}
		public void onVideoStart() { events.add("videoStart"); }
		public void onVideoEnd() { events.add("videoEnd"); }
		public void onRewind() {}
	};

	/** The SDK the cards started goes with the test, so a later test starts its own. */
	@After
	public void tearDown() throws Exception {
		SdkManager.getInstance(activity).destroy();
		forgetSdk();
	}

	/** The next SdkManager.getInstance starts a new SDK, not one an earlier test's launcher left. */
	public static void forgetSdk() throws Exception {
		java.lang.reflect.Field instance = SdkManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static void png(Context activity, String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(new File(StorageUtils.getInstance(activity).getCachePath(), name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** A campaign of the type with every asset, its files in the creatives folder. */
	public static Campaign campaign(Context activity, CreativeType type) throws Exception {
		JSONObject assets = new JSONObject();
		new File(StorageUtils.getInstance(activity).getCachePath()).mkdirs();
		String[] images = {"cover", "image1", "image2", "image3", "endcard1", "endcard2", "icon1", "action_button", "customcard"};
		for (int i = 0; i < images.length; i++) {
 			png(activity, "11_" + images[i] + ".png", 0xff000000 | (i * 0x202020));
			assets.put(images[i], new JSONObject().put("type", "IMAGE").put("url", "http://ads.example/" + images[i] + ".png")
					.put("width", 640).put("height", 320));
		}
		new FileOutputStream(new File(StorageUtils.getInstance(activity).getCachePath(), "11_video.mp4")).close();
		assets.put("video", new JSONObject().put("type", "VIDEO").put("url", "http://ads.example/video.mp4")
				.put("width", 640).put("height", 360).put("duration", 10000));
		assets.put("title1", new JSONObject().put("type", "TEXT").put("text", "Title one"));
		assets.put("desc1", new JSONObject().put("type", "TEXT").put("text", "Description one"));
		return Campaign.parse(new JSONObject().put("campaign_id", "c1").put("ad_id", 11).put("creative_type", type.name())
				.put("assets", assets).put("settings", new JSONObject().put("presentation_time1", 0).put("presentation_time2", 5000)));
	}

	private RelativeLayout container;

	private BaseAdView build(CreativeType type, JSONObject settings) throws Exception {
		Campaign campaign = campaign(activity, type);
		if (settings != null) campaign = Campaign.parse(campaign.getJson().put("settings", settings));
		BaseAdView view = CardFactoryRegistry.getFactory(type).create(activity, AdFormat.NATIVE, campaign, listener);
		container = new RelativeLayout(activity);
		activity.setContentView(container);
		view.attachTo(container);
		return view;
	}

	/** Runs the main looper (and the image loader's thread) until the condition holds. */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean showsImage(View view) {
		return view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void everyCreativeTypeButTheUnservedOnesBuildsACardThatShowsAndHides() throws Exception {
		List<CreativeType> unserved = Arrays.asList(CreativeType.UNKNOWN, CreativeType.SPLASH_VIDEO_BRANDCARD,
				CreativeType.SPLASH_VIDEO_ROTATE, CreativeType.SPLASH_MULTISTREAM, CreativeType.SPLASH_MULTISTREAM_LBS);
		for (CreativeType named : CreativeType.values()) {
			CreativeType type = CreativeType.parse(named.name());
			assertEquals(named.name(), unserved.contains(type), CardFactoryRegistry.getFactory(type) == null);
			if (unserved.contains(type)) continue;
			BaseAdView view = build(type, null);
			assertTrue(named.name(), container.getChildCount() > 1);
			events.clear();
			assertTrue(view.markShown());
			assertTrue(view.tryPause());
			assertTrue(view.tryResume());
			assertTrue(view.markHidden());
			view.release();
			assertEquals(named.name(), Arrays.asList("start", "pause", "resume", "stop"), events);
		}
	}

	@Test
	public void anImageCardShowsTheCampaignsImageAndTextsAndReportsClicks() throws Exception {
		AdCardView card = (AdCardView) build(CreativeType.CARD_IMAGE_APPCARD, null);
		assertEquals(card.cardLayout, container.getChildAt(1));
		await(() -> showsImage(card.bodyView) && showsImage(card.iconView));
		assertEquals("Title one", card.titleText.getText().toString());
		assertEquals("Description one", card.descriptionText.getText().toString());
		// the 640x320 image at the card width, with the app strip and the padding
		DimensionResolver dimens = DimensionResolver.getInstance(activity);
		assertEquals(card.cardWidth / 2 + dimens.resolve(ConfigKey.EXPANDABLE_APPCARD_CARD_HEIGHT)
				+ 2 * dimens.resolve(ConfigKey.CARD_T_BTM_PD), card.getContentHeight());
		card.cardLayout.performClick();
		assertEquals(Arrays.asList("click"), events);
	}

	@Test
	public void aCarouselCardFadesToItsNextImageOnceStartedAndStopsWhenStopped() throws Exception {
		CarouselCard card = (CarouselCard) build(CreativeType.CARD_ANIMATION_GENERAL,
				new JSONObject().put("display_time", 0).put("transition_time", 0));
		assertEquals(3, card.childViews.size());
		assertEquals(View.INVISIBLE, card.childViews.get(1).getVisibility());
		await(() -> showsImage(card.childViews.get(2)));
		card.markShown();
		card.tryPause();
		await(() -> card.childViews.get(1).getVisibility() == View.VISIBLE);
		card.tryResume();
		int index = card.currentIndex;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(index, card.currentIndex);
	}

	@Test
	public void aVideoCardPlaysItsFileOnTheSharedPlayerAndShowsItsEndCardsInTurn() throws Exception {
		String file = StorageUtils.getInstance(activity).getCachePath() + "11_video.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(10000, 0));
		SyncEndCard card = (SyncEndCard) build(CreativeType.CARD_VIDEO_SYNCHCARD, null);
		card.markShown();
		card.tryPause();
		card.mediaView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		card.playerImage.performClick();
		await(() -> card.player.isPlayingUrl(card.adKey) && card.playing);
		assertEquals(View.GONE, card.playerImage.getVisibility());
		assertEquals(View.VISIBLE, card.overlayView.getVisibility());
		// the first end card from the start, the second from its presentation time on
		RelativeLayout endCards = (RelativeLayout) card.cardLayout.getChildAt(card.cardLayout.getChildCount() - 1);
		View first = endCards.getChildAt(0);
		assertEquals(View.VISIBLE, first.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		View second = endCards.getChildAt(1);
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals(View.GONE, first.getVisibility());
		card.videoPlayer.performClick();
		card.tryResume();
		assertTrue(!card.player.isPlayingUrl(card.adKey));
		assertEquals(Arrays.asList("start", "pause", "unmute", "resume", "mute"), events);
	}

	@Test
	public void aBannerVideoFadesInItsFirstEndCardAtItsPresentationTime() throws Exception {
		String file = StorageUtils.getInstance(activity).getCachePath() + "11_video.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(10000, 0));
		VideoEndcardView card = (VideoEndcardView) build(CreativeType.BANNER_VIDEO_SYNCHCARD,
				new JSONObject().put("presentation_time1", 1000).put("presentation_time2", 5000));
		View first = container.findViewByPredicate(v -> v instanceof com.elderix.sdk.ui.view.AdImageView && v.getLayoutParams().width == -1);
		assertEquals(View.GONE, first.getVisibility());
		card.markShown();
		card.tryPause();
		card.videoView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		await(() -> card.playing);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(1f, first.getAlpha(), 0f);
	}

	@Test
	public void aSplashVideoPlaysOnceItsSurfaceExistsAndTurnsToItsLastEndCardInTime() throws Exception {
		String file = StorageUtils.getInstance(activity).getCachePath() + "11_video.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(10000, 0));
		VideoSynchCardView card = (VideoSynchCardView) build(CreativeType.SPLASH_VIDEO_SYNCHCARD, null);
		List<View> endCards = new ArrayList<View>();
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			if (child instanceof com.elderix.sdk.ui.view.AdImageView && child.getLayoutParams().width == -1) endCards.add(child);
		}
		assertEquals(2, endCards.size());
		card.markShown();
		card.tryPause();
		card.mediaView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
		await(() -> card.player.isPlayingUrl(card.adKey) && card.playing);
		assertEquals(View.VISIBLE, endCards.get(0).getVisibility());
		assertEquals(View.GONE, endCards.get(1).getVisibility());
		// the second card's time is 5 s; it turns in over 0.8 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.GONE, endCards.get(0).getVisibility());
		assertEquals(View.VISIBLE, endCards.get(1).getVisibility());
		assertEquals(0f, endCards.get(1).getRotation(), 0f);
	}

	@Test
	public void aSplashImageShowsItsImageReportsClicksAndItsSkipButtonLeaves() throws Exception {
		SkipWidthButtonView card = (SkipWidthButtonView) build(CreativeType.SPLASH2_IMAGE_GENERAL_P, null);
		View image = container.getChildAt(1);
		await(() -> showsImage(image));
		image.performClick();
		assertEquals(Arrays.asList("click"), events);
		container.getChildAt(2).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSplashAnimationFadesToItsNextImage() throws Exception {
		build(CreativeType.SPLASH_ANIMATION, new JSONObject().put("display_time", 0).put("transition_time", 0)).tryPause();
		View second = container.getChildAt(2);
		assertEquals(View.GONE, second.getVisibility());
		await(() -> second.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aWebViewCardLoadsTheCampaignsPageAndLeavesWhenItDoesNotLoadInTime() throws Exception {
		Campaign campaign = Campaign.parse(campaign(activity, CreativeType.SPLASH_WEBVIEW).getJson().put("url", "file:///ad/index.html"));
		BaseWebView card = (BaseWebView) CardFactoryRegistry.getFactory(CreativeType.SPLASH_WEBVIEW).create(activity, AdFormat.NATIVE, campaign, listener);
		container = new RelativeLayout(activity);
		card.attachTo(container);
		assertEquals("file:///ad/index.html", shadowOf(card.webView).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(!activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sizesAreTheKeysDpOnThisScreenAndTheScreenItself() {
		DimensionResolver dimens = DimensionResolver.getInstance(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(328 * density), dimens.resolve(ConfigKey.CARD_BD_W));
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, dimens.resolve(ConfigKey.SCREEN_W));
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, dimens.getSize(ConfigKey.CONTENT_HEIGHT));
	}
}
