/*
 * Keeps the in-memory and stored state of ad campaigns and provider ad units, and drives their
 * refresh on a background worker thread. Bus events reach onEvent, which schedules refreshTask.
 * That task either loads stored profiles, the cached ad-source file and provider handlers through
 * loadFromDatabase, or downloads a new ad source with fetchAdSourceIfStale, whose success leads to
 * a load or a handler rebuild. Server events come in through onNetworkEvent and update the
 * campaign list, provider units, per-unit daily counters and waiting profile callbacks.
 * Impressions, clicks and state changes are applied to the rows in statusMap and then written to
 * RepoDatabase, so the map mirrors the stored campaign table.
 */
package com.elderix.sdk.adnetwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import com.elderix.sdk.config.ProviderConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.database.PreferenceDatabase;
import com.elderix.sdk.database.RepoDatabase;
import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.download.HttpClient;
import com.elderix.sdk.engine.EventDispatcher;
import com.elderix.sdk.engine.EventDispatcher.EventListener;
import com.elderix.sdk.engine.EventDispatcher.EventType;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.engine.filter.CampaignFilter;
import com.elderix.sdk.event.EventKey2;
import com.elderix.sdk.event.EventTracker;
import com.elderix.sdk.event.NetworkUtils;
import com.elderix.sdk.event.ReportBuilder;
import com.elderix.sdk.log.AssetFiles;
import com.elderix.sdk.log.DeviceInfo;
import com.elderix.sdk.log.FileUtil;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.model.AdConfig;
import com.elderix.sdk.model.AdList;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.Campaign.CampaignFrequency.FrequencyCap;
import com.elderix.sdk.model.Campaign.CampaignState;
import com.elderix.sdk.model.FreqCap;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.asset.AdCreative;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.creative.CreativeType;
import com.elderix.sdk.ratio.ActionParams;
import com.elderix.sdk.ui.view.card.CardFactoryRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRepository implements EventListener {
   /**
    * Returned by getSubscribedEvents, and each type has a branch in onEvent. TASK_BACKGROUND_FETCH
    * is acted on only when the host's isModeTwo is true.
    */
   private final EventType[] handledEvents = { EventType.SDK_INIT, EventType.SESSION_START, EventType.SESSION_END, EventType.DATA_SERVING_CFG_CHANGED, EventType.DATA_PH_CFG_CHANGED, EventType.DATA_GEO_CHANGED, EventType.TASK_BACKGROUND_FETCH, EventType.NETWORK_CHANGED, EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE };
   public RepoDatabase adDatabase;
   public PreferenceDatabase impressionStore;
   public ActionParams core;
   public EventDispatcher eventBus;
   public HttpClient httpClient;
   public SdkManager2 adHost;
   /**
    * Live campaign list. onAdList adds to and removes from it in place, while onNewProfile and
    * loadFromDatabase swap in a new list through setCampaigns.
    */
   public List<Campaign> campaigns;
   /**
    * Replaced as a whole under this object's lock by onAdUnits; the counters inside each unit are
    * rebuilt from dailyCounts at that point.
    */
   public List<ProviderUnit> providerUnits;
   /**
    * Ids of campaigns whose view last reported being attached to a window; CleanupTask keeps their
    * asset files even after expiry.
    */
   public Set<String> attachedCampaignIds;
   public EventTracker reporter;
   public ServingConfig adSourceConfig;
   /**
    * Callbacks waiting for a profile, keyed by unit id. There is one slot per unit, so a second
    * requestAd for the same unit replaces the earlier callback without calling it.
    */
   public SparseArray<ProfileCallback> pendingCallbacks;
   /**
    * Campaign id to its stored status row. Rows are changed in place and then written back with
    * saveCampaign. The map is null until refreshTask or loadFromDatabase first builds it.
    */
   public Map<String, RepoDatabase.CampaignRow> statusMap;
   /**
    * Per-unit, per-day request and response counters, read from the database at load and extended
    * by onAdRequested.
    */
   public List<RepoDatabase.AdUnitStatRow> dailyCounts;
   /**
    * One AdNetworkScript per provider id, built from the ad-source file; null until
    * loadFromDatabase has run.
    */
   public SparseArray<AdNetworkScript> providerHandlers;
   /**
    * Set once a campaign set is in place; from then on refreshTask only checks whether the ad
    * source is stale.
    */
   public boolean campaignReady = false;
   /**
    * Lets only one ad-source download run at a time; it is cleared in both HTTP callbacks.
    */
   public boolean updatingAdSource = false;
   /**
    * True while loadFromDatabase runs, so refreshTask does not start a second load.
    */
   public boolean loading = false;
   private Handler workerHandler = null;
   private HandlerThread workerThread = null;
   /**
    * Last type reported by NETWORK_CHANGED, passed to NetworkUtils.isConnected before each
    * ad-source download.
    */
   public int networkType = 0;
   /**
    * Main refresh step, run on the worker through refresh and once on the calling thread from
    * start. It does nothing until the core has an SDK config, app key, ad platform id, ad config
    * and a known device type.
    */
   private Runnable refreshTask = new Runnable() {
      @Override
      public void run() {
         if(AdRepository.this.core != null && AdRepository.this.core.getSdkConfig() != null && AdRepository.this.core.getAppKey() != null && AdRepository.this.core.getAdPlatformId() != -1 && AdRepository.this.core.getAdConfig() != null && DeviceInfo.getDeviceType() != -1) {
            // While the core reports started, a single campaign from the core is installed once
            // with state NEED_CREATIVE, and statusMap is reset to hold only its row.
            if(AdRepository.this.core.isStarted()) {
               if(!AdRepository.this.campaignReady) {
                  Campaign perAppCampaign = AdRepository.this.core.getNewCampaign();
                  AdRepository.this.campaigns.add(perAppCampaign);
                  RepoDatabase.CampaignRow newCampaignStatus = new RepoDatabase.CampaignRow();
                  newCampaignStatus.campaignId = perAppCampaign.getCampaignId();
                  newCampaignStatus.status = CampaignState.NEED_CREATIVE.ordinal();
                  newCampaignStatus.allowedImpression = perAppCampaign.getAllowedImpression();
                  AdRepository.this.statusMap = new HashMap<>();
                  AdRepository.this.statusMap.put(perAppCampaign.getCampaignId(), newCampaignStatus);
                  AdRepository.this.campaignReady = true;
               }
            } else if(AdRepository.this.campaignReady) {
               AdRepository.this.fetchAdSourceIfStale();
            } else if(!AdRepository.this.loading) {
               if(FileUtil.exists(AdRepository.this.pathFor(".ad_source"))) {
                  AdRepository.this.loadFromDatabase();
               } else {
                  AdRepository.this.fetchAdSourceIfStale();
               }
            }
         }

      }
   };

   /**
    * Registers on the event bus at once, but the worker thread only starts in start(). start must
    * therefore run before any event reaches refresh, which posts to workerHandler.
    */
   public AdRepository(ActionParams core, EventDispatcher eventBus) {
      this.core = core;
      this.eventBus = eventBus;
      this.adDatabase = new RepoDatabase(this.core.getContext());
      this.impressionStore = new PreferenceDatabase(this.core.getContext());
      this.workerThread = new HandlerThread("RepositoryThread", Process.THREAD_PRIORITY_BACKGROUND);
      this.campaigns = new LinkedList<>();
      this.providerUnits = new LinkedList<>();
      this.pendingCallbacks = new SparseArray<>();
      this.dailyCounts = new LinkedList<>();
      this.attachedCampaignIds = new HashSet<>();
      this.eventBus.addListener(this);
   }

   public void setAdHost(SdkManager2 host) {
      this.adHost = host;
   }

   public void setHttpClient(HttpClient httpClient) {
      this.httpClient = httpClient;
   }

   public void setReporter(EventTracker reporter) {
      this.reporter = reporter;
   }

   /**
    * The handler does nothing with messages and only runs posted Runnables. refreshTask runs here
    * directly on the caller's thread, not on the worker.
    */
   public void start() {
      this.workerThread.start();
      this.workerHandler = new Handler(this.workerThread.getLooper()) {
         @Override
         public void handleMessage(Message msg) {
         }
      };
      this.refreshTask.run();
   }

   public MacroResolver getConfig() {
      return this.core.getMacroResolver();
   }

   /**
    * Returns the live list rather than a copy, and onAdList changes that same list.
    */
   public synchronized List<Campaign> getCampaigns() {
      return this.campaigns;
   }

   public synchronized Campaign findCampaign(String campaignId) {
      Iterator<Campaign> iterator = this.campaigns.iterator();

      while(iterator.hasNext()) {
         Campaign campaign = iterator.next();
         if(campaign.getCampaignId().equals(campaignId)) {
            return campaign;
         }
      }

      return null;
   }

   public synchronized List<ProviderUnit> getProviderUnits() {
      return this.providerUnits;
   }

   /**
    * A unit stays pending from requestAd until onNewProfile, onNoProfile or applyAdSource takes
    * its callback.
    */
   public boolean isPending(ProviderUnit providerUnit) {
      return this.pendingCallbacks.get(providerUnit.unitId) != null;
   }

   /**
    * Example: guard 30000, last shown at 100000 and now 120000 give 20000 < 30000, so the unit is
    * guarded. With a guard of 0 the result is false unless the clock went back.
    */
   public boolean isGuarded(ProviderUnit providerUnit) {
      return System.currentTimeMillis() - providerUnit.lastShownMillis < providerUnit.guardTimeMillis;
   }

   /**
    * Needs providerHandlers to be set. When no handler exists for the unit's provider, nothing is
    * stored and the callback is never called. Stamping lastShownMillis at request time starts the
    * isGuarded window.
    */
   public void requestAd(ProviderUnit providerUnit, ProfileCallback callback) {
      AdNetworkScript network = this.providerHandlers.get(providerUnit.providerId);
      if(network != null) {
         network.resolveUnit(providerUnit);
         this.pendingCallbacks.put(providerUnit.unitId, callback);
         providerUnit.lastShownMillis = System.currentTimeMillis();
      }
   }

   /**
    * Forwards only while the host has an ad session.
    */
   public void notifyHost(String impressionId) {
      if(this.adHost.getAdSession() != null) {
         this.adHost.onAdRemoved(impressionId);
      }

   }

   /**
    * On the worker thread the task runs inline and finishes before this returns; from any other
    * thread it is posted and runs later. Requires start to have created workerHandler.
    */
   public void runOnWorker(Runnable task) {
      if(this.workerThread.getThreadId() == Thread.currentThread().getId()) {
         task.run();
      } else {
         this.workerHandler.post(task);
      }

   }

   /**
    * Always posts, even from the worker thread; also needs start to have run.
    */
   public void runDelayed(Runnable task, long delay) {
      this.workerHandler.postDelayed(task, delay);
   }

   /**
    * Dispatches a server event by its type field, and drops events entirely while the core reports
    * started. A missing key makes a JSON getter throw; the exception is logged and the event is
    * ignored.
    */
   public void onNetworkEvent(int networkId, JSONObject event) {
      try {
         if(this.core.isStarted()) {
            return;
         }

         String serverEventType = event.getString("type");
         if(serverEventType.equals("UPDATE_SERVER_TIME")) {
            long serverTimeMillis = event.getLong("server_time");
            this.updateServerTime(serverTimeMillis);
         } else if(serverEventType.equals("UPDATE_AD_LIST")) {
            this.onAdList(networkId, event.getJSONObject("adlist"));
         } else if(serverEventType.equals("UPDATE_AD_UNIT")) {
            this.onAdUnits(networkId, event.getJSONArray("units"));
         } else if(serverEventType.equals("NEW_AD_PROFILE")) {
            this.onNewProfile(networkId, event.getInt("unit_id"), event.getJSONObject("profile"));
         } else if(serverEventType.equals("NO_AD_PROFILE")) {
            this.onNoProfile(networkId, event.getInt("unit_id"));
         } else if(serverEventType.equals("ADREQ")) {
            this.onAdRequested(networkId, event.getJSONObject("props"));
         } else {
            Logger.warn("Receive unknown event(%s) from network(%d) : %s", new Object[]{serverEventType, Integer.valueOf(networkId), event.toString()});
         }
      } catch (Exception e) {
         Logger.exception(e);
      }

   }

   /**
    * Stores server time minus local time: for example, server 1000500 and local 1000000 give an
    * offset of 500.
    */
   private void updateServerTime(long serverTimeMillis) {
      Logger.warn("OnUpdateServerTime : %d", new Object[]{Long.valueOf(serverTimeMillis)});
      long diff = serverTimeMillis - System.currentTimeMillis();
      this.core.setServerTimeOffset(diff);
   }

   /**
    * Creates and saves a row only when none exists for the id. An existing row keeps its status
    * and counters, and freqCapIds are stored only on that first insert.
    */
   private void addCampaignStatus(String campaignId, int status, int allowedImpression, Set<Integer> freqCapIds) {
      RepoDatabase.CampaignRow row = this.statusMap.get(campaignId);
      if(row == null) {
         row = new RepoDatabase.CampaignRow();
         row.campaignId = campaignId;
         row.lastView = 0L;
         row.reused = 0;
         row.totalFileSize = 0L;
         row.status = status;
         row.totalImpression = 0;
         row.totalClick = 0;
         row.allowedImpression = allowedImpression;
         this.statusMap.put(campaignId, row);
         this.adDatabase.saveCampaign(campaignId, row.status, row.reused, row.totalFileSize, row.lastView, row.totalImpression, row.totalClick, row.allowedImpression, freqCapIds);
      }

   }

   /**
    * Nothing happens when statusMap has no row for the id; otherwise the row is changed in place
    * and saved whole.
    */
   private void updateStatusWithSize(String campaignId, int status, boolean reused, long totalFileSize) {
      RepoDatabase.CampaignRow row = this.statusMap.get(campaignId);
      if(row != null) {
         row.status = status;
         row.reused = reused?1:0;
         row.totalFileSize = totalFileSize;
         this.adDatabase.saveCampaign(campaignId, row.status, row.reused, row.totalFileSize, row.lastView, row.totalImpression, row.totalClick, row.allowedImpression, null);
      }

   }

   /**
    * Same rule as updateStatusWithSize: an id missing from statusMap is not saved.
    */
   private void updateStatus(String campaignId, int status) {
      RepoDatabase.CampaignRow row = this.statusMap.get(campaignId);
      if(row != null) {
         row.status = status;
         this.adDatabase.saveCampaign(campaignId, row.status, row.reused, row.totalFileSize, row.lastView, row.totalImpression, row.totalClick, row.allowedImpression, null);
      }

   }

   /**
    * Updates the status row, the frequency caps and the matching in-memory campaign, then saves
    * the row. allowedImpression is decremented only while positive, so -1 never changes. When the
    * value is 0 after this step (1 before the call, or already 0), the row becomes MARK_DELETED.
    */
   public synchronized void recordImpression(String campaignId) {
      RepoDatabase.CampaignRow row = this.statusMap.get(campaignId);
      if(row == null) {
         return;
      }

      row.lastView = this.core.getServerClock().getServerTime();
      ++row.totalImpression;
      if(row.allowedImpression != -1 && row.allowedImpression > 0) {
         --row.allowedImpression;
      }

      if(row.allowedImpression == 0) {
         row.status = CampaignState.MARK_DELETED.ordinal();
      }

      for(Campaign campaign : this.campaigns) {
         if(campaign.getCampaignId().equals(campaignId)) {
            long currTimeMillis = System.currentTimeMillis();
            Map<Integer, FrequencyCap> freqStates = campaign.getFrequencyCaps();
            List<FreqCap> states = new ArrayList<>();

            // Every cap counts the impression. Example: firstView 1000, window 60000, now 70000
            // gives 61000 < 70000, so the count restarts at 0 with firstView 70000 and ends at 1.
            // A window of 0 never restarts.
            for(Integer stateKey : freqStates.keySet()) {
               FrequencyCap freqCap = freqStates.get(stateKey);
               long firstView = freqCap.getFirstView();
               long slidingWindow = freqCap.getSlidingWindow();
               // the sliding window has passed, so the cap counting starts over
               if(slidingWindow != 0L && firstView + slidingWindow < currTimeMillis) {
                  freqCap.setImpressions(0);
                  freqCap.setFirstView(currTimeMillis);
               }

               int impressionCount = freqCap.getImpressions() + 1;
               freqCap.setImpressions(impressionCount);
               states.add(new FreqCap(campaign.getUnitId(), freqCap.getCapId(), freqCap.getFirstView(), impressionCount));
            }

            // Frequency state is written first; then the campaign object takes the row's new state
            // and counters so it matches what is saved.
            this.adDatabase.updateFreqCaps(campaignId, states);
            campaign.setState(CampaignState.values()[row.status]);
            campaign.setLastView(row.lastView);
            campaign.setTotalImpression(row.totalImpression);
            campaign.setAllowedImpression(row.allowedImpression);
            break;
         }
      }

      this.adDatabase.saveCampaign(campaignId, row.status, row.reused, row.totalFileSize, row.lastView, row.totalImpression, row.totalClick, row.allowedImpression, null);
   }

   /**
    * Unknown ids are ignored. The click is counted on the row and on the first campaign with that
    * id, then the row is saved.
    */
   public synchronized void recordClick(String campaignId) {
      RepoDatabase.CampaignRow row = this.statusMap.get(campaignId);
      if(row == null) {
         return;
      }

      ++row.totalClick;

      for(Campaign campaign : this.campaigns) {
         if(campaign.getCampaignId().equals(campaignId)) {
            campaign.setTotalClick(row.totalClick);
            break;
         }
      }

      this.adDatabase.saveCampaign(campaignId, row.status, row.reused, row.totalFileSize, row.lastView, row.totalImpression, row.totalClick, row.allowedImpression, null);
   }

   /**
    * Keeps a unit when the device is a tablet or the unit has no video, and only if a card factory
    * is registered for CARD_VIDEO_VAST or NATIVE_VIDEO. On a phone, a unit whose has_video is true
    * is dropped.
    */
   private boolean supportsVideo(ProviderUnit unit) {
      return (DeviceInfo.isTablet() || !unit.hasVideo) && (CardFactoryRegistry.getFactoryKeys().get(CreativeType.CARD_VIDEO_VAST.ordinal()) || CardFactoryRegistry.getFactoryKeys().get(CreativeType.NATIVE_VIDEO.ordinal()));
   }

   /**
    * Rejects video creatives on non-tablets and formats blocked by the SDK config, then requires a
    * registered card factory for the creative type.
    */
   private boolean isSupported(Campaign campaign) {
      boolean allowedFormat = true;
      if(!DeviceInfo.isTablet() && CreativeType.isVideo(campaign.getCreativeType())) {
         allowedFormat = false;
      }

      if(this.core.getSdkConfig() != null && this.core.getSdkConfig().isBlockedFormat(campaign.getCreativeType())) {
         allowedFormat = false;
      }

      return allowedFormat && CardFactoryRegistry.getFactoryKeys().get(campaign.getCreativeType().ordinal());
   }

   /**
    * Merges one provider's ad list. Supported entries are matched to existing campaigns by network
    * id and unit id. New ones are added as NEED_CREATIVE; matched ones replace the old object
    * while keeping its frequency state and stored counters. Campaigns of this network that are no
    * longer listed are marked deleted.
    */
   private void onAdList(int networkId, JSONObject adListJson) {
      AdList adList = AdList.parse(adListJson);
      List<Campaign> supportedCampaigns = new LinkedList<>();

      for(Campaign candidate : adList.getCampaigns()) {
         if(this.isSupported(candidate)) {
            supportedCampaigns.add(candidate);
         }
      }

      for(Campaign newCampaign : supportedCampaigns) {
         Campaign match = null;

         for(Campaign existing : this.campaigns) {
            if(existing.getNetworkId() == networkId && newCampaign.getUnitId() == existing.getUnitId()) {
               match = existing;
               break;
            }
         }

         if(match == null) {
            this.addCampaignStatus(newCampaign.getCampaignId(), CampaignState.NEED_CREATIVE.ordinal(), newCampaign.getAllowedImpression(), newCampaign.getFrequencyCaps().keySet());
            newCampaign.setState(CampaignState.NEED_CREATIVE);
            this.campaigns.add(newCampaign);
            this.adHost.onProfileRemoved(newCampaign);
         } else {
            // Whether the new creatives are all cached sets the status. All cached makes it READY;
            // otherwise an old profile not already in NEED_CREATIVE is reported removed and set
            // back to NEED_CREATIVE.
            if(AssetFiles.isAllCached(this.adHost.getContext(), newCampaign.getCreatives())) {
               if(match.getState() != CampaignState.READY) {
                  this.updateStatus(newCampaign.getCampaignId(), CampaignState.READY.ordinal());
               }
            } else if(match.getState() != CampaignState.NEED_CREATIVE) {
               this.adHost.onProfileRemoved(match);
               this.updateStatus(newCampaign.getCampaignId(), CampaignState.NEED_CREATIVE.ordinal());
            }

            // carry the frequency state of the old profile over to the new one
            for(Map.Entry<Integer, FrequencyCap> entry : newCampaign.getFrequencyCaps().entrySet()) {
               FrequencyCap oldCap = match.getFrequencyCaps().get(entry.getKey());
               if(oldCap != null) {
                  FrequencyCap newCap = entry.getValue();
                  newCap.setFirstView(oldCap.getFirstView());
                  newCap.setImpressions(oldCap.getImpressionCount());
               }
            }

            // Counters come from the stored row. A server allowedImpression other than -1 that
            // differs from the row overwrites the row's remaining count and is saved.
            RepoDatabase.CampaignRow row = this.statusMap.get(newCampaign.getCampaignId());
            if(row != null) {
               newCampaign.setState(CampaignState.values()[row.status]);
               newCampaign.setLastView(row.lastView);
               newCampaign.setTotalImpression(row.totalImpression);
               newCampaign.setImpressionCount(row.totalImpression);
               newCampaign.setTotalClick(row.totalClick);
               if(newCampaign.getAllowedImpression() != -1 && newCampaign.getAllowedImpression() != row.allowedImpression) {
                  row.allowedImpression = newCampaign.getAllowedImpression();
                  this.updateStatus(newCampaign.getCampaignId(), newCampaign.getState().ordinal());
               }
            }

            // Swapping in place keeps one entry per network and unit id.
            this.campaigns.remove(match);
            this.campaigns.add(newCampaign);
         }
      }

      // campaigns of this network that are no longer listed get marked as deleted
      for(Campaign existing : this.campaigns) {
         if(existing.getNetworkId() == networkId) {
            boolean listed = false;

            for(Campaign candidate : supportedCampaigns) {
               if(existing.getNetworkId() == networkId && existing.getUnitId() == candidate.getUnitId()) {
                  listed = true;
                  break;
               }
            }

            if(!listed && existing.getState() != CampaignState.MARK_DELETED) {
               this.updateStatus(existing.getCampaignId(), CampaignState.MARK_DELETED.ordinal());
               existing.setState(CampaignState.MARK_DELETED);
               this.adHost.onProfileRemoved(existing);
            }
         }
      }

      // Saved so that appendCachedCampaigns can rebuild these campaigns during the next
      // loadFromDatabase.
      FileUtil.writeText(this.getNetworkPath(networkId, ".ad_list"), adListJson.toString());
      // The list is the same object; the call serves to dispatch DATA_ADLIST_CHANGED.
      this.setCampaigns(this.campaigns);
   }

   /**
    * Units of other providers are copied with their counters zeroed, and the incoming units are
    * parsed and filtered. All counters are then rebuilt from dailyCounts, so counts already in the
    * old units are not added twice.
    */
   private void onAdUnits(int networkId, JSONArray units) {
      List<ProviderUnit> newProviderUnits = new LinkedList<>();

      for(ProviderUnit oldUnit : this.providerUnits) {
         if(oldUnit.providerId != networkId) {
            ProviderUnit copy = new ProviderUnit();
            copy.unitId = oldUnit.unitId;
            copy.providerId = oldUnit.providerId;
            copy.placementGroups = new String[oldUnit.placementGroups.length];

            for(int i = oldUnit.placementGroups.length - 1; i >= 0; --i) {
               copy.placementGroups[i] = oldUnit.placementGroups[i];
            }

            copy.weight = oldUnit.weight;
            copy.type = oldUnit.type;
            copy.pkey = oldUnit.pkey;
            copy.props = oldUnit.props;
            copy.hasVideo = oldUnit.hasVideo;
            copy.impressions = 0;
            copy.successes = 0;
            copy.guardTimeMillis = oldUnit.guardTimeMillis;
            copy.lastShownMillis = oldUnit.lastShownMillis;
            newProviderUnits.add(copy);
         }
      }

      // Each unit is parsed in its own try, so a unit missing a required key is logged and skipped
      // while the rest still load. has_video defaults to true and guard_time to 0.
      for(int i = units.length() - 1; i >= 0; --i) {
         JSONObject unitJson = units.optJSONObject(i);

         try {
            if(unitJson != null) {
               ProviderUnit unit = new ProviderUnit();
               unit.unitId = unitJson.getInt("unit_id");
               unit.providerId = unitJson.getInt("provider_id");
               JSONArray groups = unitJson.getJSONArray("placement_groups");
               unit.placementGroups = new String[groups.length()];

               for(int j = groups.length() - 1; j >= 0; --j) {
                  unit.placementGroups[j] = groups.getString(j);
               }

               unit.weight = unitJson.getDouble("weight");
               unit.type = unitJson.getString("type");
               unit.pkey = unitJson.getString("pkey");
               unit.props = unitJson.getJSONObject("props");
               unit.hasVideo = unitJson.optBoolean("has_video", true);
               unit.impressions = 0;
               unit.successes = 0;
               unit.guardTimeMillis = unitJson.optLong("guard_time", 0L);
               unit.lastShownMillis = 0L;

               // Carries over the guard window of a unit already known under the same id.
               for(ProviderUnit existing : this.providerUnits) {
                  if(existing.unitId == unit.unitId) {
                     unit.lastShownMillis = existing.lastShownMillis;
                     break;
                  }
               }

               if(this.supportsVideo(unit)) {
                  newProviderUnits.add(unit);
               }
            }
         } catch (Exception e) {
            Logger.exception(e);
         }
      }

      // Example: rows for unit 7 with request/response 5/2 and 3/1 give that unit 8 impressions
      // and 3 successes.
      for(RepoDatabase.AdUnitStatRow statRow : this.dailyCounts) {
         for(ProviderUnit providerUnit : newProviderUnits) {
            if(providerUnit.unitId == statRow.id) {
               providerUnit.impressions += statRow.request;
               providerUnit.successes += statRow.response;
               break;
            }
         }
      }

      synchronized(this) {
         this.providerUnits = newProviderUnits;
      }
   }

   public void setCampaignState(Campaign campaign, CampaignState state, boolean reused, long totalFileSize) {
      campaign.setState(state);
      // an ad list that came while the creatives downloaded put a new object of the campaign in the list
      Campaign listed = this.findCampaign(campaign.getCampaignId());
      if(listed != null && listed.getState() == CampaignState.NEED_CREATIVE) {
         listed.setState(state);
      }
      this.updateStatusWithSize(campaign.getCampaignId(), state.ordinal(), reused, totalFileSize);
   }

   /**
    * Updates only the given object and the stored row; a newer listed object with the same id is
    * left as it is.
    */
   public void setCampaignState(Campaign campaign, CampaignState state) {
      campaign.setState(state);
      this.updateStatus(campaign.getCampaignId(), state.ordinal());
   }

   /**
    * Listeners receive DATA_ADLIST_CHANGED with only its type, and must read the list back
    * themselves.
    */
   private void setCampaigns(List<Campaign> campaigns) {
      this.campaigns = campaigns;
      if(this.eventBus != null) {
         Bundle event = new Bundle();
         event.putInt("type", EventType.DATA_ADLIST_CHANGED.ordinal());
         this.eventBus.dispatch(event);
      }

   }

   /**
    * True only when every check passes, in this order. The campaign must be known, have all
    * creatives cached and be READY. The placement must exist with a name and be accepted by one of
    * the campaign's placement groups. Server time must pass isWithinTime, tags must match, and the
    * SDK config must exist. Finally, the limit for the placement's ad timeout must not be reached.
    * Any throwable yields false.
    */
   public boolean canShowCampaign(String placementName, String campaignId) {
      try {
         Campaign campaign = this.findCampaign(campaignId);
         if(campaign == null) {
            return false;
         } else if(!AssetFiles.isAllCached(this.adHost.getContext(), campaign.getCreatives())) {
            return false;
         } else if(campaign.getState() != CampaignState.READY) {
            return false;
         } else {
            Placement placement = this.core.findPlacement(placementName);
            if(placement != null && placement.getName() != null) {
               boolean inGroup = false;

               for(String groupName : campaign.getPlacementGroups()) {
                  Placement group = this.core.findPlacementGroup(groupName);
                  if(group != null && group.accepts(placementName)) {
                     inGroup = true;
                     break;
                  }
               }

               if(!inGroup) {
                  return false;
               } else {
                  long nowMillis = this.core.getServerClock().getServerTime();
                  if(!CampaignFilter.isWithinTime(campaign, nowMillis)) {
                     return false;
                  } else {
                     List<String> tags = this.core.getTags();
                     Set<String> tagSet = new HashSet<>();

                     for(String tag : tags) {
                        tagSet.add(tag);
                     }

                     if(!CampaignFilter.matchesTags(campaign, tagSet)) {
                        return false;
                     } else {
                        SdkConfig2 config = this.core.getSdkConfig();
                        if(config == null) {
                           return false;
                        } else {
                           return !CampaignFilter.isLimitReached(campaign, nowMillis, config.getAdTimeout(placement.getName()), this.core.getAdPlatformId(), false);
                        }
                     }
                  }
               }
            } else {
               return false;
            }
         }
      } catch (Throwable t) {
         Logger.exception(t);
         return false;
      }
   }

   /**
    * The raw JSON is stored and the row id set before the support check, so an unsupported profile
    * keeps a response row until loadFromDatabase finds no status row for it. A supported one is
    * added to a copy of the list, which then replaces campaigns, and the unit's callback gets
    * onLoaded. Otherwise a callback still stored for the unit gets onFailed.
    */
   private void onNewProfile(int networkId, int unitId, JSONObject profileJson) {
      boolean loaded = false;

      try {
         Campaign campaign = Campaign.parse(profileJson);
         if(campaign != null) {
            campaign.setRowId(this.adDatabase.insertResponse(profileJson.toString()));
            if(this.isSupported(campaign)) {
               List<Campaign> newCampaigns = new LinkedList<>();

               for(Campaign existing : this.campaigns) {
                  newCampaigns.add(existing);
               }

               newCampaigns.add(campaign);
               this.addCampaignStatus(campaign.getCampaignId(), campaign.getState().ordinal(), campaign.getAllowedImpression(), campaign.getFrequencyCaps().keySet());
               this.setCampaigns(newCampaigns);
               if(this.pendingCallbacks.get(unitId) != null) {
                  ProfileCallback pending = this.pendingCallbacks.get(unitId);
                  // Removed before the call, so if onLoaded throws, the check below finds no
                  // callback and onFailed is not called as well.
                  this.pendingCallbacks.remove(unitId);
                  pending.onLoaded(campaign);
               }

               loaded = true;
            }
         }
      } catch (Exception e) {
         Logger.exception(e);
         loaded = false;
      }

      if(!loaded && this.pendingCallbacks.get(unitId) != null) {
         ProfileCallback pending = this.pendingCallbacks.get(unitId);
         this.pendingCallbacks.remove(unitId);
         pending.onFailed();
      }

   }

   /**
    * Fails and removes the waiting callback for the unit, if there is one.
    */
   private void onNoProfile(int networkId, int unitId) {
      Logger.warn("onNoAdProfile for provider (%d) : \n%d", new Object[]{Integer.valueOf(networkId), Integer.valueOf(unitId)});

      try {
         ProfileCallback callback = this.pendingCallbacks.get(unitId);
         if(callback != null) {
            this.pendingCallbacks.remove(unitId);
            callback.onFailed();
         }
      } catch (Exception e) {
         Logger.exception(e);
      }

   }

   /**
    * Reports the request, then counts it for the unit and the current UTC day in dailyCounts, the
    * database and the matching ProviderUnit. A result of 1 also counts as a response.
    */
   private void onAdRequested(int networkId, JSONObject props) {
      try {
         ReportBuilder.putField(props, EventKey2.PROVIDER_ID, networkId);
         this.reporter.trackAdRequest(props);
         long currentTimeMillis = System.currentTimeMillis();
         // Start of the UTC day: 90000000 % 86400000 = 3600000, so today is 86400000.
         long today = currentTimeMillis - currentTimeMillis % 86400000L;
         int unitId = props.getInt("unit_id");
         int result = props.getInt("result");
         RepoDatabase.AdUnitStatRow row = null;

         for(RepoDatabase.AdUnitStatRow statRow : this.dailyCounts) {
            if(statRow.id == unitId && statRow.date == today) {
               row = statRow;
               break;
            }
         }

         if(row == null) {
            row = new RepoDatabase.AdUnitStatRow();
            row.id = unitId;
            row.date = today;
            row.request = 0;
            row.response = 0;
            this.dailyCounts.add(row);
         }

         ++row.request;
         if(result == 1) {
            ++row.response;
         }

         // Passes the row's running totals, not the single increment.
         this.adDatabase.insertAdUnitStat(row.id, row.date, row.request, row.response);

         for(ProviderUnit providerUnit : this.providerUnits) {
            if(providerUnit.unitId == row.id) {
               ++providerUnit.impressions;
               if(result == 1) {
                  ++providerUnit.successes;
               }
               break;
            }
         }

      } catch (Exception e) {
         Logger.exception(e);
      }
   }

   /**
    * One summary per campaign of the network. unitId is filled with the network id and providerId
    * with the campaign's unit id as text.
    */
   public List<AdSummary> getAdSummaries(int networkId) {
      List<AdSummary> summaries = new LinkedList<>();

      for(Campaign campaign : this.campaigns) {
         if(campaign.getNetworkId() == networkId) {
            AdSummary adSummary = new AdSummary();
            adSummary.unitId = networkId;
            adSummary.providerId = String.valueOf(campaign.getUnitId());
            adSummary.priority = String.valueOf(campaign.getPriority());
            adSummary.rowId = campaign.getRowId();
            adSummary.state = campaign.getState().ordinal();
            summaries.add(adSummary);
         }
      }

      return summaries;
   }

   /**
    * Only ADLIST providers have a cached list; a read or parse error is logged and nothing is
    * appended.
    */
   private void appendCachedCampaigns(ProviderConfig config, List<Campaign> newCampaigns) {
      if(config.type.equals("ADLIST")) {
         try {
            String json = FileUtil.readText(this.getNetworkPath(config.providerId, ".ad_list"));
            if(json != null) {
               AdList adList = AdList.parse(new JSONObject(json));
               if(adList != null) {
                  for(Campaign campaign : adList.getCampaigns()) {
                     newCampaigns.add(campaign);
                  }
               }
            }
         } catch (Exception e) {
            Logger.exception(e);
         }
      }

   }

   /**
    * This getter and the three below read straight from the database under this object's lock, not
    * from the in-memory state.
    */
   public synchronized SparseArray<String> getCachedProfiles() {
      return this.adDatabase.getResponses();
   }

   public synchronized List<RepoDatabase.AdUnitStatRow> getDailyCounts() {
      return this.adDatabase.getAdUnitStats();
   }

   public synchronized List<RepoDatabase.CampaignRow> getCampaignStatuses() {
      return this.adDatabase.getCampaigns();
   }

   public synchronized List<RepoDatabase.FreqCapRow> getFreqStates() {
      return this.adDatabase.getFreqCaps();
   }

   /**
    * Empty before an ad source is loaded. Otherwise it holds one parsed cached list per ADLIST
    * provider whose file could be read, keyed by provider id.
    */
   public synchronized SparseArray<JSONObject> getAdListJsons() {
      SparseArray<JSONObject> adLists = new SparseArray<>();
      if(this.adSourceConfig == null) {
         return adLists;
      } else {
         for(int i = 0; i < this.adSourceConfig.providers.size(); ++i) {
            ProviderConfig config = this.adSourceConfig.providers.valueAt(i);
            if(config.type.equals("ADLIST")) {
               try {
                  String json = FileUtil.readText(this.getNetworkPath(config.providerId, ".ad_list"));
                  if(json != null) {
                     adLists.put(config.providerId, new JSONObject(json));
                  }
               } catch (Exception e) {
                  Logger.exception(e);
               }
            }
         }

         return adLists;
      }
   }

   public synchronized String getAdSourceJson() {
      return FileUtil.exists(this.pathFor(".ad_source"))?FileUtil.readText(this.pathFor(".ad_source")):"{}";
   }

   /**
    * Queues refreshTask on the worker, or runs it inline when already there.
    */
   private void refresh() {
      this.runOnWorker(this.refreshTask);
   }

   /**
    * Downloads only when connected, no download is running, a base URL is set and the stored file
    * is at least the check interval old. Math.abs also counts a file time in the future as stale.
    * Example: interval 3600000 and a file written 3600000 ms ago start a download.
    */
   private void fetchAdSourceIfStale() {
      if(NetworkUtils.isConnected(this.networkType) && !this.updatingAdSource) {
         final String adSourcePath = this.pathFor(".ad_source");
         long maxCacheTime = this.core.getSdkConfig().getAdSourceCheckInterval();
         String baseUrl = this.core.getSdkConfig().getAdSourceBaseUrl();
         long lastUpdateMillis = FileUtil.lastModified(adSourcePath);
         if(baseUrl != null && Math.abs(System.currentTimeMillis() - lastUpdateMillis) >= maxCacheTime) {
            String url = String.format("%s/%s/%s", new Object[]{baseUrl, this.core.getUserId(), this.core.getAppKey()});
            // Set before the request and cleared in both callbacks, including when the write in
            // onSuccess fails.
            this.updatingAdSource = true;
            this.httpClient.fetch(url, (String)null, new HttpClient.HttpCallback() {
               @Override
               public void onSuccess(JSONObject response) {
                  // Only a successful write leads on: a first load through refresh, or a handler
                  // rebuild through applyAdSource once campaigns are ready.
                  if(FileUtil.writeText(adSourcePath, response.toString())) {
                     if(!AdRepository.this.campaignReady) {
                        AdRepository.this.refresh();
                     } else {
                        AdRepository.this.applyAdSource();
                     }
                  }

                  AdRepository.this.updatingAdSource = false;
               }

               @Override
               public void onError(int errCode) {
                  Logger.debug("Failed to update ad source configure : %d", new Object[]{Integer.valueOf(errCode)});
                  AdRepository.this.updatingAdSource = false;
               }
            });
         }
      }

   }

   /**
    * Rebuilds provider handlers on the worker from the stored file; campaigns already in memory
    * are not reloaded. The new handlers start before the old ones stop. In between, every waiting
    * profile callback is failed and cleared, so none waits on a replaced handler.
    */
   private void applyAdSource() {
      this.runOnWorker(new Runnable() {
         @Override
         public void run() {
            try {
               AdRepository.this.adSourceConfig = ServingConfig.parse(new JSONObject(FileUtil.readText(AdRepository.this.pathFor(".ad_source"))));
               SparseArray<AdNetworkScript> handlers = new SparseArray<>();
               if(AdRepository.this.adSourceConfig != null) {
                  AdRepository.this.adHost.getSettings().setApp(AdRepository.this.adSourceConfig.app);

                  for(int i = 0; i < AdRepository.this.adSourceConfig.providers.size(); ++i) {
                     ProviderConfig providerConfig = AdRepository.this.adSourceConfig.providers.valueAt(i);
                     AdNetworkScript network = new AdNetworkScript(AdRepository.this, AdRepository.this.adSourceConfig.app, AdRepository.this.adSourceConfig.inventories, providerConfig, AdRepository.this.adSourceConfig.units.get(providerConfig.providerId));
                     handlers.put(providerConfig.providerId, network);
                  }
               }

               for(int i = 0; i < handlers.size(); ++i) {
                  handlers.valueAt(i).start();
               }

               for(int i = 0; i < AdRepository.this.pendingCallbacks.size(); ++i) {
                  AdRepository.this.pendingCallbacks.valueAt(i).onFailed();
               }

               AdRepository.this.pendingCallbacks.clear();
               SparseArray<AdNetworkScript> oldHandlers = AdRepository.this.providerHandlers;
               AdRepository.this.providerHandlers = handlers;

               for(int i = 0; i < oldHandlers.size(); ++i) {
                  oldHandlers.valueAt(i).stop();
               }

            } catch (Exception e) {
               Logger.exception(e);
            }
         }
      });
   }

   /**
    * Builds the in-memory state in this order: status rows, pruned unit stats, stored profiles,
    * then config with handlers and cached ad lists, then frequency state, then removal of deleted
    * or expired campaigns and unused files. campaignReady is set only at the end, so a failure
    * leaves it false and the next refresh tries the load again. loading is reset in finally either
    * way.
    */
   private void loadFromDatabase() {
      this.loading = true;

      try {
         // Filled before deleteDeletedCampaigns, so it still holds rows of deleted campaigns. The
         // loop further down removes the ids it finds among the loaded campaigns.
         this.statusMap = new HashMap<>();

         for(RepoDatabase.CampaignRow row : this.adDatabase.getCampaigns()) {
            this.statusMap.put(row.campaignId, row);
         }

         this.adDatabase.deleteDeletedCampaigns();
         long currentTimeMillis = System.currentTimeMillis();
         long today = currentTimeMillis - currentTimeMillis % 86400000L;
         // Unit stats dated earlier than today's start minus the configured duration are deleted
         // before dailyCounts is read back.
         long statDuration = this.core.getSdkConfig().getUnitStatDuration();
         this.adDatabase.deleteAdUnitStatsBefore(today - statDuration);
         this.dailyCounts = this.adDatabase.getAdUnitStats();
         SparseArray<String> responses = this.adDatabase.getResponses();
         List<Campaign> loadedCampaigns = new LinkedList<>();

         // A profile that parses to null, or whose id has no status row, is deleted from the
         // database. JSON that fails to parse throws and aborts the whole load.
         for(int i = 0; i < responses.size(); ++i) {
            Campaign profile = Campaign.parse(new JSONObject(responses.valueAt(i)));
            if(profile != null) {
               profile.setRowId(responses.keyAt(i));
               if(!this.statusMap.containsKey(profile.getCampaignId())) {
                  this.adDatabase.deleteResponse(profile.getRowId());
               } else {
                  loadedCampaigns.add(profile);
               }
            } else {
               Logger.warn("Get response from DB that is not a valid profile : %s", new Object[]{responses.valueAt(i)});
               this.adDatabase.deleteResponse(responses.keyAt(i));
            }
         }

         // Handlers are created here but started only after the file cleanup.
         this.providerHandlers = new SparseArray<>();
         this.adSourceConfig = ServingConfig.parse(new JSONObject(FileUtil.readText(this.pathFor(".ad_source"))));
         if(this.adSourceConfig != null) {
            this.adHost.getSettings().setApp(this.adSourceConfig.app);

            for(int i = 0; i < this.adSourceConfig.providers.size(); ++i) {
               ProviderConfig providerConfig = this.adSourceConfig.providers.valueAt(i);
               this.appendCachedCampaigns(providerConfig, loadedCampaigns);
               AdNetworkScript network = new AdNetworkScript(this, this.adSourceConfig.app, this.adSourceConfig.inventories, providerConfig, this.adSourceConfig.units.get(providerConfig.providerId));
               this.providerHandlers.put(providerConfig.providerId, network);
            }
         }

         // If two profiles share an id, the later one in the list is the one that receives
         // frequency state.
         Map<String, Campaign> campaignsById = new HashMap<>();

         for(Campaign campaign : loadedCampaigns) {
            campaignsById.put(campaign.getCampaignId(), campaign);
         }

         // Stored frequency rows of campaigns that were not loaded are deleted.
         for(RepoDatabase.FreqCapRow freqRow : this.adDatabase.getFreqCaps()) {
            Logger.debug("FreqState [%s] :", new Object[]{freqRow.campaignId});
            Campaign campaign = campaignsById.get(freqRow.campaignId);
            if(campaign != null) {
               Map<Integer, FrequencyCap> caps = campaign.getFrequencyCaps();

               for(Integer key : caps.keySet()) {
                  FrequencyCap cap = caps.get(key);
                  if(freqRow.slidingWindow == cap.getCapId()) {
                     cap.setFirstView(freqRow.firstView);
                     cap.setImpressions(freqRow.impressions);
                  }
               }
            } else {
               this.adDatabase.deleteFreqCaps(freqRow.campaignId);
            }
         }

         // Expiry is compared with server time, while file ages further down use local time.
         long nowMillis = this.core.getServerClock().getServerTime();
         Map<String, Boolean> fileSet = new HashMap<>();
         Iterator<Campaign> iterator = loadedCampaigns.iterator();

         // Each campaign takes its stored state and counters; one without a row is treated as
         // deleted. A deleted or expired campaign loses its response row and status entry. If it
         // had downloaded files, a removal report is sent: the full report when it has a response
         // row, or a report by unit id when its row id is -1.
         while(iterator.hasNext()) {
            Campaign campaign = iterator.next();
            String campaignId = campaign.getCampaignId();
            RepoDatabase.CampaignRow statusRow = this.statusMap.get(campaignId);
            if(statusRow != null) {
               campaign.setState(CampaignState.values()[statusRow.status]);
               campaign.setLastView(statusRow.lastView);
               campaign.setTotalImpression(statusRow.totalImpression);
               campaign.setImpressionCount(statusRow.totalImpression);
               campaign.setTotalClick(statusRow.totalClick);
               campaign.setAllowedImpression(statusRow.allowedImpression);
            } else {
               Logger.warn("Something wrong with campaign status!");
               campaign.setState(CampaignState.MARK_DELETED);
            }

            if(campaign.getState() == CampaignState.MARK_DELETED || campaign.getExpiryTime() < nowMillis) {
               if(statusRow != null) {
                  if(campaign.getRowId() != -1) {
                     this.adDatabase.deleteResponse(campaign.getRowId());
                     if(statusRow.totalFileSize > 0L) {
                        JSONObject report = ReportBuilder.buildReport(campaign);
                        ReportBuilder.putField(report, EventKey2.TOTAL_FILE_SIZE, statusRow.totalFileSize);
                        ReportBuilder.putField(report, EventKey2.REUSE, statusRow.reused);
                        ReportBuilder.putField(report, EventKey2.IMPRESSIONS, statusRow.totalImpression);
                        this.adHost.getNetwork().trackRemoveNetwork(report);
                     }
                  } else if(statusRow.totalFileSize > 0L) {
                     this.adHost.getNetwork().reportAdRemoval(campaign.getUnitId(), statusRow.totalImpression, statusRow.totalFileSize);
                  }

                  this.statusMap.remove(campaign.getCampaignId());
               }

               iterator.remove();
            } else {
               // remember the asset files still in use so they survive the cleanup
               for(Map.Entry<AssetType, AdCreative> entry : campaign.getCreatives().entrySet()) {
                  AdCreative value = entry.getValue();
                  switch(value.getType()) {
                     case IMAGE:
                        fileSet.put(((ImageAsset)value).getAssetKey(), Boolean.valueOf(true));
                        break;
                     case VIDEO:
                        fileSet.put(((VideoAsset)value).getAssetKey(), Boolean.valueOf(true));
                        break;
                     default:
                        break;
                  }
               }
            }
         }

         // Caught separately so a storage error does not stop the load. The primary directory is
         // scanned only when external storage is available, and the secondary only when it differs
         // from the primary.
         try {
            long maxCacheTime = this.core.getSdkConfig().getCreativeCacheTime();
            long cleanupTimeMillis = System.currentTimeMillis();
            String primaryDir = StorageUtils.getStorage(this.core.getContext()).getPrimaryDir();
            String secondaryDir = StorageUtils.getStorage(this.core.getContext()).getSecondaryDir();
            if(StorageUtils.isExternalAvailable()) {
               this.deleteStaleFiles(primaryDir, fileSet, cleanupTimeMillis, maxCacheTime);
            }

            if(!primaryDir.equals(secondaryDir)) {
               this.deleteStaleFiles(secondaryDir, fileSet, cleanupTimeMillis, maxCacheTime);
            }
         } catch (Exception e) {
            Logger.exception(e);
         }

         for(int i = 0; i < this.providerHandlers.size(); ++i) {
            this.providerHandlers.valueAt(i).start();
         }

         // Set before the new list is published. The following fetch, on success, then goes
         // through applyAdSource instead of another load.
         this.campaignReady = true;
         this.setCampaigns(loadedCampaigns);
         this.fetchAdSourceIfStale();
         return;
      } catch (Exception e) {
         Logger.exception(e);
      } finally {
         this.loading = false;
      }

   }

   public SdkConfig2 getTargeting() {
      return this.core.getSdkConfig();
   }

   public AdConfig getSessionInfo() {
      return this.core.getAdConfig();
   }

   /**
    * Skipped while the core reports started. Otherwise, on the worker and only after a load, it
    * asks every handler for its ad units.
    */
   private void resumeHandlers() {
      if(this.core == null || !this.core.isStarted()) {
         this.runOnWorker(new Runnable() {
            @Override
            public void run() {
               try {
                  if(AdRepository.this.campaignReady) {
                     for(int i = 0; i < AdRepository.this.providerHandlers.size(); ++i) {
                        AdRepository.this.providerHandlers.valueAt(i).requestAdUnits();
                     }
                  }
               } catch (Exception e) {
                  Logger.exception(e);
               }

            }
         });
      }

   }

   private String pathFor(String name) {
      return StorageUtils.getStorage(this.core.getContext()).getBaseDir() + name;
   }

   /**
    * Creates the folder on every call. For example, id 3 and ".ad_list" give the base dir followed
    * by "network_3/.ad_list".
    */
   public String getNetworkPath(int networkId, String name) {
      String folder = StorageUtils.getStorage(this.core.getContext()).getBaseDir() + "network_" + networkId;
      FileUtil.makeDir(folder);
      return folder + "/" + name;
   }

   /**
    * Init, session end, config or geo changes and network changes lead to refresh. Session start,
    * and background fetch when isModeTwo is true, ask handlers for units. Session end also starts
    * CleanupTask.
    */
   @Override
   public void onEvent(Bundle bundle) {
      EventType type = EventType.values()[bundle.getInt("type")];
      if(type == EventType.SDK_INIT) {
         this.refresh();
      } else if(type == EventType.SESSION_START) {
         this.resumeHandlers();
      } else if(type == EventType.TASK_BACKGROUND_FETCH && this.adHost.isModeTwo()) {
         this.resumeHandlers();
      } else if(type == EventType.SESSION_END) {
         this.refresh();
         this.startCleanupThread();
      } else if(type == EventType.DATA_SERVING_CFG_CHANGED || type == EventType.DATA_GEO_CHANGED || type == EventType.DATA_PH_CFG_CHANGED) {
         this.refresh();
      } else if(type == EventType.NETWORK_CHANGED) {
         this.networkType = bundle.getInt("network_type");
         this.refresh();
      } else if(type == EventType.AD_VIEW_ATTACHED_TO_WINDOW_STATE) {
         // Feeds attachedCampaignIds, whose campaigns CleanupTask spares.
         boolean isAttached = bundle.getInt("result") == 1;
         String campaignId = bundle.getString("campaign_id");
         if(isAttached) {
            this.attachedCampaignIds.add(campaignId);
         } else {
            this.attachedCampaignIds.remove(campaignId);
         }
      }

   }

   @Override
   public List<EventType> getSubscribedEvents() {
      return Arrays.asList(this.handledEvents);
   }

   /**
    * Runs on a new plain thread, separate from the worker.
    */
   private void startCleanupThread() {
      (new Thread(new CleanupTask(this))).start();
   }

   // also used by CleanupTask
   void deleteStaleFiles(String path, Map<String, Boolean> fileSet, long currentTimeMillis, long maxCacheTime) {
      // Deletes files in path that qualify by name, are not in fileSet, and whose modification
      // time differs from currentTimeMillis by more than maxCacheTime. Other files are not
      // touched, and errors on one file do not stop the rest.
      try {
         File dir = new File(path);
         if(dir.exists()) {
            for(File file : dir.listFiles()) {
               String name = file.getName();
               // The name must split into exactly two parts on "_": "abc_def" qualifies, while
               // "a_b_c" (three parts) and "abc_" (one part) do not.
               if(name.split("_").length == 2) {
                  try {
                     if(!fileSet.containsKey(name) && Math.abs(currentTimeMillis - file.lastModified()) > maxCacheTime) {
                        file.delete();
                     }
                  } catch (Exception e) {
                     Logger.exception(e);
                  }
               }
            }
         }
      } catch (Exception e) {
         Logger.exception(e);
      }

   }

   /**
    * Deletes the campaign row of every stored response, then all responses; in-memory campaigns
    * and statusMap are left as they are. A profile that fails to parse ends the loop, and the
    * remaining rows and responses stay.
    */
   public void purgeProfiles() {
      try {
         SparseArray<String> responses = this.adDatabase.getResponses();
         if(responses != null) {
            for(int i = 0; i < responses.size(); ++i) {
               Campaign profile = Campaign.parse(new JSONObject(responses.valueAt(i)));
               this.adDatabase.deleteCampaign(profile.getCampaignId());
            }

            this.adDatabase.deleteAllResponses();
         }
      } catch (Exception e) {
         Logger.exception(e);
      }

   }

   /**
    * Built by getAdSummaries; state holds the CampaignState ordinal.
    */
   public static class AdSummary {
      public int unitId;
      public String providerId;
      public String priority;
      public int rowId;
      public int state;
   }

   /**
    * Built from an UPDATE_AD_UNIT entry, or copied in onAdUnits for other providers.
    */
   public static class ProviderUnit {
      public int unitId;
      public int providerId;
      public String[] placementGroups;
      public double weight;
      public String pkey;
      public String type;
      public boolean hasVideo;
      public JSONObject props;
      /**
       * Requests and responses (result 1) counted by onAdRequested, and rebuilt from dailyCounts
       * in onAdUnits.
       */
      public int impressions;
      public int successes;
      /**
       * Read from guard_time. isGuarded holds while less than this has passed since
       * lastShownMillis, which requestAd sets.
       */
      public long guardTimeMillis;
      public long lastShownMillis;
   }

   /**
    * Stored per unit by requestAd. onLoaded comes from onNewProfile, and onFailed from
    * onNewProfile, onNoProfile and applyAdSource.
    */
   public interface ProfileCallback {
      void onFailed();

      void onLoaded(Campaign campaign);
   }
}
