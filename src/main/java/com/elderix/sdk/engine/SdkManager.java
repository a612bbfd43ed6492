package com.elderix.sdk.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elderix.sdk.AdItem;
import com.elderix.sdk.adnetwork.AdRepository;
import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.download.HttpClient;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.event.NetworkUtils;
import com.elderix.sdk.log.DeviceInfo;
import com.elderix.sdk.log.FileUtil;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.ratio.ActionParams;
import com.elderix.sdk.ui.OverlayView2;
import com.elderix.sdk.ui.view.card.BaseAdView;
import com.elderix.sdk.ui.view.card.CardFactoryRegistry;
import com.elderix.sdk.ui.view.card.ViewFactory;
import com.torrobex.sdk.AdRequest;
import com.torrobex.sdk.InstreamADView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The SDK for one process: it builds the engine (bus, settings, repository, SdkManager2 and its
 * handlers), keeps the serving config and placement hierarchy fresh from the SDK's CDN, and
 * answers the host's calls through AdManager.
 */
public class SdkManager {
	private static SdkManager instance = null;

	private final Context context;
	private final EventDispatcher dispatcher = new EventDispatcher();
	private final ActionParams settings;
	private final AdRepository repository;
	private final SdkManager2 engine;
	private final ImpressionThrottle throttle;
	private final VideoPlayer videoPlayer;
	private final Set<String> attached = new HashSet<String>();
	private final java.util.Map<String, Long> impressions = new java.util.HashMap<String, Long>();
	private Activity activity = null;
	private int orientation = 0;
	private boolean active = false;
	private long sessionStart = 0;

	public static synchronized SdkManager getInstance(Context context) {
		if (instance == null) instance = new SdkManager(context.getApplicationContext());
		return instance;
	}

	private SdkManager(Context context) {
		this.context = context;
		DeviceInfo.init(context);
		copyArt(context, StorageUtils.getInstance(context).getDataDir());
		this.settings = new ActionParams(context, com.torrobex.sdk.config.SdkConfig.appKey);
		this.repository = new AdRepository(settings, dispatcher);
		this.engine = new SdkManager2(context, dispatcher, settings, repository);
		repository.setAdHost(engine);
		repository.setHttpClient(engine.getExecutorHelper());
		repository.setReporter(engine.getNetwork());
		dispatcher.addListener(engine);
		dispatcher.addListener(new CampaignEventHandler(engine, settings, new OverlayView2(), true));
		this.throttle = new ImpressionThrottle(settings, dispatcher);
		this.videoPlayer = new VideoPlayer(context);
		engine.start();
		repository.start();
		dispatch(EventDispatcher.EventType.SDK_INIT, new Bundle());
		onNetworkChanged();
		if (settings.getSdkConfig() != null) dispatch(EventDispatcher.EventType.DATA_ASSET_READY, new Bundle());
		refreshConfigs();
	}

	/**
	 * The cards load their buttons and the ad icon from the data folder: the app ships them in its
	 * assets ("elderix/"), and each one missing there is copied in.
	 */
	private static void copyArt(Context context, String dataDir) {
		try {
			for (String name : context.getAssets().list("elderix")) {
				File file = new File(dataDir, name);
				if (file.exists()) continue;
				InputStream in = context.getAssets().open("elderix/" + name);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
				} finally {
					out.close();
					in.close();
				}
			}
		} catch (IOException e) {
			Logger.exception(e);
		}
	}

	private void dispatch(EventDispatcher.EventType type, Bundle bundle) {
		bundle.putInt("type", type.ordinal());
		dispatcher.dispatch(bundle);
	}

	/** The background fetch alarm went off. */
	public void backgroundFetch() {
		dispatch(EventDispatcher.EventType.TASK_BACKGROUND_FETCH, new Bundle());
	}

	/** Tells the engine the current network type. */
	public void onNetworkChanged() {
		Bundle bundle = new Bundle();
		bundle.putInt("network_type", NetworkUtils.getNetworkType(context));
		dispatch(EventDispatcher.EventType.NETWORK_CHANGED, bundle);
	}

	/**
	 * Fetches the serving config "<cdn>/<appKey>/serving_cfg" when it is stale, then the
	 * placement hierarchy it names, and tells the engine what changed.
	 */
	public void refreshConfigs() {
		final HttpClient http = engine.getExecutorHelper();
		final String dataDir = StorageUtils.getInstance(context).getDataDir();
		if (!settings.getConfigStore().isServingCfgStale(System.currentTimeMillis(), settings.getSdkConfig())) {
			fetchPlacements(http, dataDir);
			return;
		}
		String url = com.torrobex.sdk.config.SdkConfig.baseUrl + "/" + settings.getAppKey() + "/serving_cfg";
		http.get(url, "", new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				if (FileUtil.writeText(new File(dataDir, ".serving_cfg").getPath(), response.toString())) {
					settings.reload();
					dispatch(EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED, new Bundle());
					dispatch(EventDispatcher.EventType.DATA_ASSET_READY, new Bundle());
					fetchPlacements(http, dataDir);
				}
			}

			@Override
			public void onError(int errCode) {
				Logger.debug("Serving config not fetched: %d", errCode);
			}
		});
	}

	private void fetchPlacements(HttpClient http, final String dataDir) {
		if (!settings.getConfigStore().isPhConfigStale(settings.getSdkConfig(), settings.getAdConfig())) return;
		http.get(settings.getSdkConfig().getPlacementHierarchyUrl(), "", new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				if (FileUtil.writeText(new File(dataDir, ".ph_cfg").getPath(), response.toString())) {
					settings.reload();
					dispatch(EventDispatcher.EventType.DATA_PH_CFG_CHANGED, new Bundle());
				}
			}

			@Override
			public void onError(int errCode) {
				Logger.debug("Placement hierarchy not fetched: %d", errCode);
			}
		});
	}

	public ActionParams getSettings() { return settings; }

	/** The serving config, or an empty one before the first is fetched. */
	public SdkConfig2 getConfig() {
		SdkConfig2 config = settings.getSdkConfig();
		return config != null ? config : SdkConfig2.parse(new JSONObject());
	}

	/** The key the cards' video settings are kept under: the app key. */
	public String getConfigKey() { return settings.getAppKey(); }

	/** A card's video played to position (ms), progress percent of it: reported as a video view. */
	public void trackVideoProgress(String actionUrl, String trackingKey, boolean started, Campaign campaign,
			int layoutMode, int position, int progress) {
		Bundle bundle = new Bundle();
		bundle.putString("campaign_id", campaign.getCampaignId());
		bundle.putInt("ad_id", campaign.getAdId());
		bundle.putInt("network_id", campaign.getNetworkId());
		bundle.putInt("unit_id", campaign.getUnitId());
		bundle.putInt("duration", position);
		bundle.putInt("progress", progress);
		dispatch(EventDispatcher.EventType.VIDEO_VIEW, bundle);
	}

	/** When the view with this tracking key was first shown. */
	public void recordImpression(String trackingKey, long time) {
		synchronized (impressions) {
			if (!impressions.containsKey(trackingKey)) impressions.put(trackingKey, time);
		}
	}
	public AdRepository getRepository() { return repository; }
	public SdkManager2 getEngine() { return engine; }
	public VideoPlayer getVideoPlayer() { return videoPlayer; }
	public String getCachePath() { return StorageUtils.getInstance(context).getCachePath(); }
	public boolean isActive() { return active; }

	public void setMuted(boolean muted) { videoPlayer.setMuted(muted); }
	public void setActivity(Activity activity) { this.activity = activity; }
	public void setOrientation(int orientation) { this.orientation = orientation; }

	/** Bytes the creatives may take on the device. */
	public void setCacheLimit(long bytes) { engine.getCache().setLimit(bytes); }

	/** The app came to the front: a session starts. */
	public void resume() {
		if (active) return;
		active = true;
		sessionStart = SystemClock.elapsedRealtime();
		onNetworkChanged();
		dispatch(EventDispatcher.EventType.SESSION_START, new Bundle());
		refreshConfigs();
	}

	/** The app went to the back: the session ends with its length in seconds. */
	public void pause() {
		if (!active) return;
		active = false;
		Bundle bundle = new Bundle();
		bundle.putInt("duration", (int) ((SystemClock.elapsedRealtime() - sessionStart) / 1000));
		dispatch(EventDispatcher.EventType.SESSION_END, bundle);
	}

	public void destroy() {
		pause();
		dispatch(EventDispatcher.EventType.SDK_FINI, new Bundle());
	}

	/** Asks for ads for the request's placement; they can be taken with getAds once ready. */
	public boolean loadAd(AdRequest request) {
		if (request == null || request.getPlacement() == null) return false;
		Bundle bundle = new Bundle();
		bundle.putString("group", request.getPlacement());
		dispatch(EventDispatcher.EventType.FLYING_AD_REQUEST, bundle);
		return true;
	}

	/**
	 * The ready ads of the placement whose order (their index in the placement's ready list) lies
	 * in [expOid, oid], each laid into its own view.
	 */
	public List<InstreamADView> getAds(String placementName, int expOid, int oid) {
		List<InstreamADView> views = new ArrayList<InstreamADView>();
		int order = 0;
		for (Campaign campaign : new ArrayList<Campaign>(repository.getCampaigns())) {
			if (!repository.canShowCampaign(placementName, campaign.getCampaignId())) continue;
			AdItem item = buildItem(placementName, campaign, order++);
			if (item != null && item.matches(placementName, expOid, oid)) {
				views.add(new InstreamADView(context, item));
			}
		}
		return views;
	}

	private AdItem buildItem(String placementName, Campaign campaign, int order) {
		ViewFactory factory = CardFactoryRegistry.getFactory(campaign.getCreativeType());
		if (factory == null) return null;
		AdFormat format = campaign.getCreativeType().name().startsWith("SPLASH") ? AdFormat.SPLASH : AdFormat.VIEW;
		BaseAdView view = factory.create(context, format, campaign, new ItemListener(placementName, campaign, order));
		return new AdItem(placementName, System.currentTimeMillis(), campaign, new AdRequest.AdSource(order), view);
	}

	/** Reports the index-th ready ad of the placement as shown. */
	public void playAd(String placementName, int index, int sequence) {
		List<Campaign> ready = new ArrayList<Campaign>();
		for (Campaign campaign : new ArrayList<Campaign>(repository.getCampaigns())) {
			if (repository.canShowCampaign(placementName, campaign.getCampaignId())) ready.add(campaign);
		}
		if (index >= 0 && index < ready.size()) {
			Campaign campaign = ready.get(index);
			trackEvent(campaign.getAdId(), sequence, placementName, "", "*", "", AdEventType.IMPRESSION, true, campaign);
		}
	}

	/**
	 * Fires the campaign's trigger for the event (at most once a window unless repeatable), each
	 * campaign of the placement on a throttle of its own.
	 */
	public void trackEvent(int adId, int index, String placement, String adType, String key,
			String adType2, AdEventType type, boolean firstTime, Campaign ad) {
		throttle.recordAction(ad, index, key, placement + "/" + ad.getCampaignId(), key, placement, type, false);
	}

	/**
	 * What a served card reports goes to its campaign's triggers: a tap is tracked as a click
	 * (after its click tracking), whose trigger carries out the campaign's action. The host reports
	 * the impression itself with playAd.
	 */
	private class ItemListener implements ViewFactory.AdEventListener {
		private final String placement;
		private final Campaign campaign;
		private final int index;

		ItemListener(String placement, Campaign campaign, int index) {
			this.placement = placement;
			this.campaign = campaign;
			this.index = index;
		}

		private void track(AdEventType type) {
			trackEvent(campaign.getAdId(), index, placement, "", "*", "", type, false, campaign);
		}

		public void onClick() {
			track(AdEventType.CLICK_TRACKING);
			track(AdEventType.CLICK);
		}

		public void onMute() { track(AdEventType.MUTE); }
		public void onUnmute() { track(AdEventType.UNMUTE); }
		public void onReplay() { track(AdEventType.REPLAY); }
		public void onPlaybackStart() { track(AdEventType.START); }
		public void onFirstQuartile() { track(AdEventType.FIRST_QUARTILE); }
		public void onMidpoint() { track(AdEventType.MIDPOINT); }
		public void onThirdQuartile() { track(AdEventType.THIRD_QUARTILE); }
		public void onComplete() { track(AdEventType.COMPLETE); }
		public void onRewind() { track(AdEventType.REWIND); }
		public void onStart() {}
		public void onProgress(int current, int total) {}
		public void onStop() {}
		public void onPause() {}
		public void onResume() {}
		public void onClose() {}
		public void onVideoStart() {}
		public void onVideoEnd() {}
	}

	/** A campaign's ad counts as viewable while its view is attached and a session runs. */
	public boolean isViewable(String placement, String viewabilityKey) {
		synchronized (attached) {
			return active && attached.contains(viewabilityKey);
		}
	}

	public void onAdAttachChanged(boolean isAttached, Campaign campaign) {
		synchronized (attached) {
			if (isAttached) attached.add(campaign.getViewabilityKey());
			else attached.remove(campaign.getViewabilityKey());
		}
		Bundle bundle = new Bundle();
		bundle.putInt("result", isAttached ? 1 : 0);
		bundle.putString("campaign_id", campaign.getCampaignId());
		dispatch(EventDispatcher.EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE, bundle);
	}
}
