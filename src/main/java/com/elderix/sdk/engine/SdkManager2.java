/*
 * Builds the SDK's shared services (thread pool, HTTP client, downloader, prefetcher, event
 * tracker) and routes dispatched events to per-area handlers on one background thread. As an
 * EventDispatcher listener, onEvent turns each event Bundle into a Message whose what is the
 * EventType ordinal. The Handler built in start() looks that ordinal up in the table filled by
 * initHandlers and calls the matching MessageTarget. The handlers receive this object and reach
 * shared state through its getters, such as settings, the ad-event lock and the pending map. The
 * constructor, then start(), must run before any event arrives.
 */
package com.elderix.sdk.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import com.elderix.sdk.adnetwork.AdRepository;
import com.elderix.sdk.config2.AdInfo;
import com.elderix.sdk.config2.BuildConfig;
import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.contract.ResourceLoader;
import com.elderix.sdk.debug.DebugServerClient;
import com.elderix.sdk.dispatch.AdEventHandler;
import com.elderix.sdk.dispatch.CacheHandler;
import com.elderix.sdk.dispatch.EventDispatcher2;
import com.elderix.sdk.dispatch.LifecycleHandler;
import com.elderix.sdk.dispatch.SdkEventHandler;
import com.elderix.sdk.dispatch.SessionHandler;
import com.elderix.sdk.dispatch.SessionInfo;
import com.elderix.sdk.download.Downloader;
import com.elderix.sdk.download.HttpClient;
import com.elderix.sdk.engine.EventDispatcher.EventType;
import com.elderix.sdk.event.EventKey2;
import com.elderix.sdk.event.EventTracker;
import com.elderix.sdk.event.ReportBuilder;
import com.elderix.sdk.log.CampaignNotifier;
import com.elderix.sdk.log.DeviceInfo2;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.provider.ComponentProvider;
import com.elderix.sdk.ratio.ActionParams;
import com.elderix.sdk.triggerresponse.ThirdPartyTracker;
import com.elderix.sdk.triggerresponse.TriggerContext;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SdkManager2 implements EventDispatcher.EventListener, SessionInfo {
	/**
	 * Supplies the pending-campaign map returned by getConfigMap.
	 */
	public interface ConfigProvider {
		public Map<String, CampaignEventHandler.PendingCampaign> getPendingAssets();
	}
	
	public enum ManagerEvent {
	    PROFILE_READY,
	    NETWORK_CHANGE
	}
	
	/**
	 * Called with a ready campaign and PROFILE_READY, or with a null campaign and NETWORK_CHANGE.
	 */
	public interface ProfileEventListener {
		public void onStateChanged(Campaign campaign, ManagerEvent stateCode);
	}
	
	public void setListener(ProfileEventListener listener) {
		this.listener = listener;
	}

	private Context context = null;
	private EventDispatcher dispatcher = null;
	private Downloader downloader = null;
	private ActionParams settings = null;
	private AdRepository adConfig = null;
	private Prefetcher prefetcher = null;
	private HttpClient httpClient = null;
	private EventTracker eventTracker = null;
	private DebugServerClient debugClient = null;
	private DownloadStrategyTracker strategyTracker = null;
	private ProfileEventListener listener = null;
	private ConfigProvider configProvider = null;
	private ComponentProvider componentProvider = null;
	private Handler schedulerHandler = null;
	private HandlerThread schedulerThread = null;
	private SparseArray<MessageTarget> handlers = null;
	private ExecutorService executor = null;
	/**
	 * Reported through getTagSegState.
	 */
	private int requestCount = 0;
	/**
	 * Defaults to 2; isModeOne and isModeTwo test it, and getGeoState returns it.
	 */
	private int mode = 2;
	private String[] tags = null;
	private Object userData = null;
	private LifecycleHandler lifecycleHandler = null;
	private CacheHandler cacheHandler = null;
	private SessionHandler sessionHandler = null;
	private AdEventHandler adEventHandler = null;
	private SdkEventHandler sdkEventHandler = null;
	private EventDispatcher2 eventDispatcher2 = null;
	/**
	 * Keys of campaigns already handled by onProfileReady; an entry is cleared only by
	 * onProfileRemoved.
	 */
	private Map<String, Boolean> readyProfiles = new HashMap<String, Boolean>();
	
	public SdkManager2(Context context, EventDispatcher dispatcher, 
			ActionParams settings,
			AdRepository adConfig ) {
		// Built first because the HttpClient below is given it.
		executor = createExecutor();
		this.context = context;
		this.dispatcher = dispatcher;
		this.settings = settings;
		this.httpClient = new HttpClient(executor);
		this.componentProvider = new ComponentProvider();

		// Both values are byte counts: defaults of 300 MiB (314572800) and 50 MiB (52428800),
		// replaced by the config's preserved-space and max-usage bytes when a config is present.
		long cachedIndexLifetimeMillis = 300 * 1024 * 1024;
		long cacheExpiryMillis = 50 * 1024 * 1024;

		// settings is dereferenced here, so the constructor needs it non-null.
		if (this.settings.getSdkConfig()!=null) {
			cachedIndexLifetimeMillis = this.settings.getSdkConfig().getPreservedSpaceBytes();
			cacheExpiryMillis = this.settings.getSdkConfig().getMaxUsageBytes();
		}
		this.downloader = new Downloader(this.context,
				cachedIndexLifetimeMillis, cacheExpiryMillis);
		this.prefetcher = new Prefetcher(this);
		this.strategyTracker = new DownloadStrategyTracker(this);
		// The thread is only created here; start() starts it and builds the Handler on its looper.
		this.schedulerThread = new HandlerThread("SchedulerThread", Process.THREAD_PRIORITY_BACKGROUND);
		this.eventTracker = new EventTracker(this, settings.getTrackerSettings());
		this.adConfig = adConfig;
		// Fills the routing table before start() can deliver any message.
		initHandlers();
	}
	
	public void start() {
		// A thread can be started only once, so start() must not be called twice.
		schedulerThread.start();
		schedulerHandler = new Handler(schedulerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Catching Throwable keeps one failing handler from ending the looper thread;
					// ordinals without an entry are dropped.
					try {
						MessageTarget target = handlers.get(msg.what);
						if (target != null) {
							target.handleMessage(msg);
						}
					}catch (Throwable t) {
						Logger.exception(t);
					}
				}
			};
		// Posted to the scheduler thread so the tracker starts there, ahead of messages sent after
		// this call.
		schedulerHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					SdkConfig2 eventConfig = settings
							.getSdkConfig();
					File eventDir = context.getDir("I2WEVENTS",
							Context.MODE_PRIVATE);
					eventTracker.start(schedulerHandler, eventConfig, eventDir);
				}catch (Throwable t) {
					Logger.exception(t);
				}
			}
		});
	}
	private ExecutorService createExecutor() {
		int cpuCount = Runtime.getRuntime().availableProcessors();
		// Core size is 2n+1 and maximum 4n+1 for n processors, for example 9 and 17 on four cores.
		// With the unbounded queue, extra tasks wait in the queue rather than growing the pool
		// past the core size.
		ExecutorService service = new ThreadPoolExecutor(
					cpuCount * 2 + 1, // Initial pool size
					cpuCount * 2 * 2 + 1,
					60L,
					TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>());
		// Lets idle core threads exit after the 60-second keep-alive; this call exists only from
		// API 9.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			((ThreadPoolExecutor) service).allowCoreThreadTimeOut(true);
		}
		return service;
	}
	
	private void initHandlers() {
		this.lifecycleHandler = new LifecycleHandler(this);
		this.cacheHandler = new CacheHandler(this);
		this.sessionHandler = new SessionHandler(this);
		this.adEventHandler = new AdEventHandler(this);
		this.sdkEventHandler = new SdkEventHandler(this);
		this.eventDispatcher2 = new EventDispatcher2(this);
		// The table is keyed by EventType ordinal to match message.what from onEvent. Every type
		// in subscribedEvents has an entry here, and the types missing from both are never
		// delivered.
		this.handlers = new SparseArray<MessageTarget>();
		this.handlers.put(EventType.SDK_INIT.ordinal(), lifecycleHandler);
		this.handlers.put(EventType.SDK_FINI.ordinal(), lifecycleHandler);
		this.handlers.put(EventType.TASK_ADPREVIEW.ordinal(), lifecycleHandler);
		this.handlers.put(EventType.TASK_SNAPSHOT.ordinal(), lifecycleHandler);
		this.handlers.put(EventType.TASK_DOWNLOAD_PREVIEW_OK.ordinal(), lifecycleHandler);
		this.handlers.put(EventType.SESSION_START.ordinal(), sessionHandler);
		this.handlers.put(EventType.SESSION_END.ordinal(), sessionHandler);
		this.handlers.put(EventType.TASK_BACKGROUND_FETCH.ordinal(), sessionHandler);
		this.handlers.put(EventType.AUDIENCE_TARGETING_UPDATE.ordinal(), sessionHandler);
		this.handlers.put(EventType.LIMIT_AD_TRACKING_CHANGED.ordinal(), sessionHandler);
		this.handlers.put(EventType.DATA_ADLIST_CHANGED.ordinal(), cacheHandler);
		this.handlers.put(EventType.DATA_SERVING_CFG_CHANGED.ordinal(), cacheHandler);
		this.handlers.put(EventType.DATA_PH_CFG_CHANGED.ordinal(), cacheHandler);
		this.handlers.put(EventType.DATA_ASSET_READY.ordinal(), cacheHandler);
		this.handlers.put(EventType.ACTIVE_PLACEMENT.ordinal(), cacheHandler);
		this.handlers.put(EventType.AD_EVENT.ordinal(), adEventHandler);
		this.handlers.put(EventType.AD_REQUEST.ordinal(), adEventHandler);
		this.handlers.put(EventType.FLYING_AD_REQUEST.ordinal(), adEventHandler);
		this.handlers.put(EventType.AD_REMOVE.ordinal(), adEventHandler);
		this.handlers.put(EventType.VIDEO_VIEW.ordinal(), adEventHandler);
		this.handlers.put(EventType.NETWORK_CHANGED.ordinal(), sdkEventHandler);
		this.handlers.put(EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal(), sdkEventHandler);
		this.handlers.put(EventType.EVENT_TRACKING.ordinal(), eventDispatcher2);
	}

	public Context getContext() {
		return context;
	}
	
	public Handler getHandler() {
		return schedulerHandler;
	}
	
	public EventDispatcher getDispatcher() {
		return dispatcher;
	}
	
	public ActionParams getSettings() {
		return this.settings;
	}
	
	public AdRepository getAdConfig() {
		return this.adConfig;
	}
	
	public HttpClient getExecutorHelper() {
		return this.httpClient;
	}
	
	public Downloader getCache() {
		return this.downloader;
	}
	
	public DownloadStrategyTracker getTaskQueue() {
		return this.strategyTracker;
	}
	
	public EventTracker getNetwork() {
		return this.eventTracker;
	}
	
	@Override
	public int getVersion() {
		return this.settings.getSdkVersion();
	}
	
	public Prefetcher getProfileCache() {
		return this.prefetcher;
	}
	
	public void startAdSession() {
		// The client is created once and registered as the tracker's listener. stopAdSession only
		// disconnects it, so a later call here reuses the same client.
		if(debugClient==null) {
			debugClient = new DebugServerClient(context, settings, this);
			eventTracker.setListener(debugClient);
		}
	}
	
	public void stopAdSession() {
		if(debugClient!=null) {
			debugClient.disconnect();
		}
	}
	
	public DebugServerClient getAdSession() {
		return debugClient;
	}
	
	public ExecutorService getExecutor() {
		return this.executor;
	}
	
	public void onAdRemoved(String traceId) {
		if(debugClient!=null) {
			debugClient.sendTrace(traceId);
		}
	}
	
	public void onProfileRemoved(Campaign campaign) {
		// Clears the dedupe mark so onProfileReady can handle this key again.
		this.readyProfiles.remove(campaign.getKey());
	}
	
	public int getCount(String key) {
		return this.adEventHandler.getCount(key);
	}
	
	public void resetSession() {
		lifecycleHandler.flush();
	}
	
	/**
	 * Unlike resetSession, this clears the session in settings before flushing.
	 */
	public void endSession() {
		settings.clearSession();
		lifecycleHandler.flush();
	}

	public void pauseTasks() {
		lifecycleHandler.pause();
	}
	
	public void refreshBackground() {
		sessionHandler.scheduleAlarm();
	}
	
	public Map<String, Integer> getCounts() {
		return this.adEventHandler.getCounts();
	}
	
	public void onProfileReady(Campaign campaign, boolean useCacheIfExist) {
		if (SdkConfig.debugLogging) {
			Logger.warn("Profile Ready [%d] %s", campaign.getProfileId(), Arrays.toString(campaign.getTagArray()));
		}
        // The key is recorded before the readiness check, so a campaign that is not ready now is
        // still skipped on later calls until onProfileRemoved.
        if(this.readyProfiles.containsKey(campaign.getKey())) {
        	return;
        }else {
        	this.readyProfiles.put(campaign.getKey(), true);
        }
		long fileSize = 0;
		// With cached version -1 the fetch event reports getTotalFileSize(). Any other version
		// reports getReusableSize instead, and a reusable size of 0 or less marks the campaign
		// unavailable.
		if(campaign.getCachedVersion()==-1) {
			fileSize = campaign.getTotalFileSize();
			JSONObject event = ReportBuilder.createFetchAdEvent(campaign);
			ReportBuilder.put(event, EventKey2.TOTAL_FILE_SIZE, fileSize);
			if(campaign.getAdListRef()!=null)
				ReportBuilder.put(event, EventKey2.AD_LIST_REF, campaign.getAdListRef());
			eventTracker.trackFetchAd(event);
		} else {
			fileSize = campaign.getReusableSize(context);
			if(fileSize>0) {
				JSONObject event = ReportBuilder.createFetchNetworkEvent(campaign);
				// REUSE is 1 when useCacheIfExist is true, else 0.
				ReportBuilder.put(event, EventKey2.REUSE, useCacheIfExist ? 1 :0);
				ReportBuilder.put(event, EventKey2.TOTAL_FILE_SIZE, fileSize);
				eventTracker.trackFetchNetwork(event);
			} else {
				campaign.setAvailable(false);
			}
		}
		// The size chosen above is stored with the READY state; for example, a reused campaign
		// with 2048 reusable bytes is stored with 2048. The repository state is set before the
		// dispatcher notice and the listener callback.
		if(campaign.isReady()) {
			adConfig.setCampaignState(campaign, Campaign.CampaignState.READY, useCacheIfExist, fileSize);
			CampaignNotifier.notifyReady(settings, dispatcher, campaign);
			if(this.listener != null) {
	        	this.listener.onStateChanged(campaign, ManagerEvent.PROFILE_READY);
	        }
		}
	}
	
	@Override
	public void onEvent(Bundle e) {
		int eventType = e.getInt("type");
		// The ordinal becomes message.what, the key the scheduler Handler looks up.
		// schedulerHandler stays null until start() runs.
		Message message = Message.obtain(SdkManager2.this.schedulerHandler,
				eventType);
		message.setData(e);
		message.sendToTarget();
	}
	private final EventType[] subscribedEvents = {
			EventType.SDK_INIT,
			EventType.SDK_FINI,
			EventType.SESSION_START,
			EventType.SESSION_END,
			EventType.DATA_ADLIST_CHANGED,
			EventType.DATA_SERVING_CFG_CHANGED,
			EventType.DATA_PH_CFG_CHANGED,
			EventType.DATA_ASSET_READY,
			EventType.ACTIVE_PLACEMENT,
			EventType.TASK_BACKGROUND_FETCH,
			EventType.TASK_ADPREVIEW,
			EventType.TASK_SNAPSHOT,
			EventType.TASK_DOWNLOAD_PREVIEW_OK,
			EventType.DOWNLOAD_STRATEGY_CHANGED,
			EventType.AD_EVENT,
			EventType.AD_REQUEST,
			EventType.FLYING_AD_REQUEST,
			EventType.AD_REMOVE,
			EventType.VIDEO_VIEW,
			EventType.NETWORK_CHANGED,
			EventType.EVENT_TRACKING,
			EventType.AUDIENCE_TARGETING_UPDATE,
			EventType.LIMIT_AD_TRACKING_CHANGED,
			};
	@Override
	public List<EventDispatcher.EventType> getSubscribedEvents() {
		// EventDispatcher reads this once, when this object is added as a listener.
		return Arrays.asList(subscribedEvents);
	}
	
	public SdkConfig2 getEventConfig() {
		// Returns null when there are no settings.
		return (this.settings != null) ? this.settings.getSdkConfig() : null;
	}
	
	/**
	 * The lock and the pending map come from the ad-event handler, so callers share its state.
	 */
	public Object getLock() {
		return this.adEventHandler.getLock();
	}
	
	public ConcurrentHashMap<String, Boolean> getCacheMap() {
		return this.adEventHandler.getPendingByKey();
	}
	
	public ResourceLoader getTrackerFactory() {
		return this.componentProvider.getLoader();
	}
	
	public void registerTriggers() {
		try {
			// Failures are logged and not rethrown.
			ThirdPartyTracker.flushPending(new TriggerContext(SdkManager2.this));
		} catch (Exception ex) {
			Logger.exception(ex);
		}
	}
	
	public void startNetwork() {
		// Resumes the event tracker; stopNetwork pauses it.
		eventTracker.resume();
	}
	
	public void stopNetwork() {
		eventTracker.pause();
	}
	
	@Override
	public List<String> getTags() {
		return this.settings.getTagList();
	}
	
	public void setRequestCount(int count) {
		this.requestCount = count;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public boolean isModeOne() {
		return this.mode == 1;
	}
	
	public boolean isModeTwo() {
		return this.mode == 2;
	}
	
	public void setTags(String[] ar) {
		this.tags = ar;
	}
	
	public String[] getTags2() {
		return this.tags;
	}
	@Override
	public long getTimestamp() {
		return this.settings.getServerClock().getServerTime();
	}
	@Override
	public String getIdfa() {
		return this.settings.getIdfa();
	}
	@Override
	public String getAndroidId() {
		return this.settings.getAndroidId();
	}
	@Override
	public int getGeoState() {
		// Returns the mode set by setMode, 2 by default.
		return this.mode;
	}
	@Override
	public int getTagSegState() {
		// Returns the count set by setRequestCount.
		return this.requestCount;
	}
	@Override
	public boolean isAudienceReady() {
		return this.settings.isAudienceReady();
	}
	@Override
	public String getRegion() {
		return this.settings.getRegion();
	}
	
	private String deviceId = null;
	
	@Override
	public String getCountry() {
		// Looked up from DeviceInfo2 on the first call and cached after that.
		if(this.deviceId == null) 
			this.deviceId = DeviceInfo2.getDeviceId(context);
		return this.deviceId;
	}
	@Override
	public int getRetryCount() {
		// Returns the build's platform id constant.
		return BuildConfig.PLATFORM_ID;
	}
	
	public boolean hasAdFor(String placementId, String sessionId) {
		// Without a repository, no campaign can be shown.
		return (adConfig!=null) ? adConfig.canShowCampaign(placementId, sessionId) : false;
	}
	
	public Object getUserData() {
		return this.userData;
	}
	
	@Override
	public boolean isTrackingAllowed() {
		// Returns false when there are no settings.
		return (this.settings != null) ? this.settings.isTrackingAllowed() : false;
	}

	@Override
	public boolean isDebug() {
		return SdkConfig.debug;
	}

	@Override
	public JSONObject toJson() {
		return (this.settings != null) ? this.settings.getExtras() : null;
	}
	
	public boolean canShow(Placement ph) {
		AdInfo.AssetEntry asset = null;
		SdkConfig2 eventConfig = getEventConfig();
		AdInfo config;
		if(eventConfig != null) {
			config = eventConfig.getPrefetchConfig();
		} else {
			config = null;
		}
		if(config != null) {
			asset = config.findAsset(ph.getPlacementId());
		}
		// A placement not listed in the prefetch config, or no config at all, counts as allowed;
		// for example, with no SdkConfig, canShow returns true.
		return (asset != null) ? asset.isEnabled() : true;
	}
	
	public void onNetworkChanged() {
		if(this.listener != null) {
			listener.onStateChanged(null, ManagerEvent.NETWORK_CHANGE);
		}
	}
	
	public void setConfigProvider(ConfigProvider provider) {
		this.configProvider = provider;
	}
	
	public Map<String, CampaignEventHandler.PendingCampaign> getConfigMap() {
		// Requires setConfigProvider first; the map is read from the provider on each call.
		return this.configProvider.getPendingAssets();
	}
	
	/**
	 * Implemented by the handlers in the routing table and called on the scheduler thread.
	 */
	public interface MessageTarget {
		void handleMessage(Message msg);
	}
}
