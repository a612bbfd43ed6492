/*
 * Matches campaigns that become ready against placement requests waiting in the pending map, hands
 * each campaign to the waiting listeners, and keeps a CampaignQueue in step with session and
 * config events. SdkManager2 reports a campaign as PROFILE_READY, and processCampaign checks its
 * schedule and settings. CPD and CPH campaigns then go to every waiter. Any other campaign goes
 * only to the first request of the placement whose first request expires earliest, and a timed
 * entry is queued on the DelayedTaskQueue. When that entry is reset, it re-checks the campaign's
 * cached assets and either delivers again or flags the campaign as needing a new creative. A
 * handler built inactive leaves its collaborators null, so its event and campaign handling return
 * early.
 */
package com.elderix.sdk.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.elderix.sdk.engine.filter.CampaignFilter;
import com.elderix.sdk.config2.CacheManager;
import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.contract.TimedEntry;
import com.elderix.sdk.log.AssetFiles;
import com.elderix.sdk.model.AdConfig;
import com.elderix.sdk.model.AssetKind;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.CampaignType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.creative.CreativeType;
import com.elderix.sdk.model.settings.SettingType;
import com.elderix.sdk.ratio.ActionParams;
import com.elderix.sdk.ui.OverlayView2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class CampaignEventHandler implements EventDispatcher.EventListener,
        SdkManager2.ProfileEventListener,
        SdkManager2.ConfigProvider {

    /**
     * Callback for one placement request. onCampaignReady receives the campaign, possibly as a
     * copy carrying the placement's dismiss time. onError receives a null tag and code 7 when
     * another request for the same placement got the campaign.
     */
    public interface AssetListener {
        public void onCampaignReady(String assetId, Campaign campaign);
        public void onError(Object tag, int errorCode);
    }

    /**
     * One waiting request for a placement. listener is used only when it implements AssetListener,
     * and expiresAt orders competing placements in processCampaign.
     */
    class PendingAsset {
        public String assetId;
        public Object listener;
        public long expiresAt;
    }

    /**
     * All waiting requests for one placement, keyed by placement ID in pendingAssets; the list is
     * emptied whenever a campaign is delivered for that placement.
     */
    class PendingCampaign {
        public List<PendingAsset> assets;
    }

    private ActionParams sdk = null;
    private CampaignQueue queue = null;
    private SdkManager2 eventBus = null;
    private OverlayView2 displayManager = null;
    /**
     * Receives one timed re-check entry per delivered campaign that is neither CPD nor CPH; while
     * it is null, no entry is queued.
     */
    private DelayedTaskQueue listener = null;
    private Set<String> pendingKeys = new HashSet<>();
    /**
     * Placement ID to waiting requests, null when inactive. It is exposed live through
     * getPendingAssets, and processCampaign locks this map itself while reading and clearing
     * lists.
     */
    private Map<String, PendingCampaign> pendingAssets = null;
    private boolean active = true;
    private Campaign currentCampaign = null;

    /**
     * Returned by getSubscribedEvents; onEvent acts on exactly these five types.
     */
    private final EventDispatcher.EventType[] sessionEventTypes = new EventDispatcher.EventType[]{
            EventDispatcher.EventType.SESSION_START,
            EventDispatcher.EventType.SESSION_END,
            EventDispatcher.EventType.DATA_PH_CFG_CHANGED,
            EventDispatcher.EventType.DATA_ADLIST_CHANGED,
            EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED
    };

    public CampaignEventHandler(SdkManager2 eventBus,
                                ActionParams sdk,
                                OverlayView2 displayManager,
                                boolean active) {
        this.active = active;
        // Only an active handler builds and loads its queue and registers itself as listener and
        // config provider on the manager.
        if (this.active) {
            this.eventBus = eventBus;
            this.sdk = sdk;
            this.queue = new CampaignQueue(this.sdk.isEnabled());
            this.displayManager = displayManager;

            this.pendingAssets = new HashMap<String, PendingCampaign>();

            // Fills the queue from the current configuration before registering for callbacks.
            this.refreshQueue();

            this.eventBus.setListener(this);
            this.eventBus.setConfigProvider(this);
        }
    }

    @Override
    public void onStateChanged(Campaign Campaign, SdkManager2.ManagerEvent evt) {

        // Only PROFILE_READY is acted on; other manager events are ignored.
        switch (evt) {
            case PROFILE_READY:
                processCampaign(Campaign);
                break;
        }
    }

    private void processCampaign(Campaign campaign) {

        // Returns early when inactive, because the collaborators are null, or when the campaign
        // lists no placements.
        if (this.sdk == null || this.displayManager == null || pendingAssets == null || campaign == null || campaign.getPlacementIds() == null) {
            return;
        }

        // Server time, not device time, decides the schedule window and is recorded as the shown
        // time below.
        long now = this.sdk.getServerClock().getServerTime();

        boolean ableToShow = CampaignFilter.isWithinSchedule(campaign, now);
        boolean matchesSettings = CampaignFilter.matchesSettings(campaign, this.sdk);

        if (ableToShow && matchesSettings) {
            synchronized (pendingAssets) {
                CampaignType type = campaign.getType();
                String[] assetIds = campaign.getPlacementIds();

                // CPD and CPH campaigns reach every waiting request on every placement they list.
                // Stream placements also record the send time per request in the queue.
                if (type == CampaignType.CPD || type == CampaignType.CPH) {
                    for (String assetId : assetIds) {
                        PendingCampaign obj = pendingAssets.get(assetId);
                        if (obj != null) {
                            Placement placement = sdk.getPlacement(assetId);
                            AssetKind assetKind = null;
                            if (placement != null) {
                                assetKind = placement.getAssetKind();
                            }
                            // The dismiss-time copy is built once per placement and shared by all
                            // of its waiters.
                            Campaign withTime = withDismissTime(placement, campaign);
                            for (PendingAsset pendingAsset : obj.assets) {
                                if (pendingAsset.listener instanceof AssetListener) {
                                    AssetListener assetListener = (AssetListener)pendingAsset.listener;
                                    assetListener.onCampaignReady(pendingAsset.assetId, withTime);
                                }
                                if (assetKind != null && assetKind== AssetKind.STREAM) {
                                    // The key joins the request's placement ID and the campaign
                                    // type; markSent appends its own type suffix as well.
                                    this.queue.markSent(this.sdk.getServerClock().getServerTime(), campaign, pendingAsset.assetId + "_" + type);
                                }
                            }
                            // The placement entry stays, but the served requests are dropped, so a
                            // later campaign reaches only new requests.
                            obj.assets.clear();
                        }
                    }
                } else {
                    // Pick the placement whose first pending request has the earliest expiry
                    PendingCampaign pick = null;
                    String selectedAssetId = null;
                    for (String assetId : assetIds) {
                        PendingCampaign obj = pendingAssets.get(assetId);

                        if (obj != null) {
                            // Placements with no waiting requests are skipped, so an emptied list
                            // never wins.
                            if (obj.assets.size() == 0) { continue; }
                            if (pick == null) {
                                pick = obj;
                                selectedAssetId = assetId;
                                continue;
                            }
                            // Example: placement A's first request expires at 500 and B's at 300,
                            // so B replaces A because 500 > 300. On a tie, the placement listed
                            // earlier stays.
                            if (pick.assets.get(0).expiresAt > obj.assets.get(0).expiresAt) {
                                pick = obj;
                                selectedAssetId = assetId;
                            }
                        }
                    }

                    // No placement of this campaign has a waiting request, so the campaign is not
                    // marked shown.
                    if (pick == null) {
                        return;
                    }

                    // The timeout is 0 without an SDK config, which makes the re-check deadline
                    // the current elapsed time.
                    long timeoutInMillis = getPlacementTimeout(selectedAssetId);

                    Placement assetKind = sdk.getPlacement(selectedAssetId);

                    Campaign withTime = withDismissTime(assetKind, campaign);
                    // Only the first request in list order receives the campaign. The rest of that
                    // placement's requests get error 7, and none are left waiting.
                    for (int i = 0; i < pick.assets.size(); ++i) {
                        PendingAsset pendingAsset = pick.assets.get(i);
                        if (i == 0) {
                            // The campaign is marked shown at server time and the re-check is
                            // queued before the first listener is notified.
                            campaign.markShown(now);
                            if (listener != null) {
                                listener.enqueue(createAssetCallback(campaign, toElapsedDeadline(timeoutInMillis)));
                            }
                            if (pendingAsset.listener instanceof AssetListener) {
                                AssetListener assetListener = (AssetListener)pendingAsset.listener;
                                assetListener.onCampaignReady(pendingAsset.assetId, withTime);
                            }
                        } else {
                            if (pendingAsset.listener instanceof AssetListener) {
                                AssetListener assetListener = (AssetListener)pendingAsset.listener;
                                assetListener.onError(null, 7);
                            }
                        }
                    }
                    pick.assets.clear();
                }
            }
        }
    }

    private long getPlacementTimeout(String placementId) {
        return sdk.getSdkConfig() != null ? sdk.getSdkConfig().getAdTimeout(placementId) : 0L;
    }

    /**
     * SystemClock.elapsedRealtime keeps counting through deep sleep and ignores wall-clock
     * changes. Example: elapsed time 10000 with a timeout of 3000 gives a deadline of 13000.
     */
    private long toElapsedDeadline(long relativeMillis) {
        return SystemClock.elapsedRealtime() + relativeMillis;
    }

    private void onSessionStart() {
        queue.startSession();
    }

    private void onSessionEnd() {
        // Ending a session also clears pending keys and resets shared overlay state through the
        // static OverlayView2.reset.
        queue.endSession();

        this.pendingKeys.clear();

        OverlayView2.reset();
    }

    private void refreshQueue() {
        // Campaigns come from the manager's ad config, while the profile and cache manager come
        // from ActionParams.
        List<Campaign> campaigns = this.eventBus.getAdConfig().getCampaigns();
        AdConfig Campaign = this.sdk.getAdConfig();
        SdkConfig2 config = this.sdk.getSdkConfig();

        // The queue is reloaded only when both configs exist and the SDK config has a cache
        // manager; otherwise it keeps its previous contents.
        if (Campaign != null && config != null) {
            if (config.getCacheManager() != null) {
                this.queue.load(campaigns, Campaign, config.getCacheManager());
            }
        }
    }

    @Override
    public void onEvent(Bundle intent) {
        if (active) {
            // type holds an EventType ordinal, as DownloadStrategyTracker writes it. A missing key
            // reads as 0, the first constant, and a number outside the enum throws
            // ArrayIndexOutOfBoundsException.
            int intType = intent.getInt("type");
            EventDispatcher.EventType type = EventDispatcher.EventType.values()[intType];

            if (type == EventDispatcher.EventType.SESSION_START) {
                onSessionStart();
            } else if (type == EventDispatcher.EventType.SESSION_END) {
                onSessionEnd();
            } else if (type == EventDispatcher.EventType.DATA_PH_CFG_CHANGED ||
                       type == EventDispatcher.EventType.DATA_ADLIST_CHANGED ||
                       type == EventDispatcher.EventType.DATA_SERVING_CFG_CHANGED) {
                this.refreshQueue();
            }
        }
    }

    @Override
    public List<EventDispatcher.EventType> getSubscribedEvents() {
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove types.
        return Arrays.asList(sessionEventTypes);
    }

    @Override
    public synchronized Map<String, PendingCampaign> getPendingAssets() {
        return pendingAssets;
    }

    private Context getContext() {
        return eventBus != null ? eventBus.getContext() : null;
    }

    private Campaign withDismissTime(Placement placement, Campaign campaign) {
        // The campaign is returned unchanged when there is no placement, no SDK config, or no
        // creative spec for the placement.
        if (placement == null) {
            return campaign;
        }
        SdkConfig2 config2 = this.sdk.getSdkConfig();
        if (config2 == null) {
            return campaign;
        }
        CacheManager.AssetConfig spec = config2.getCreativeSpec(placement.getId());
        if (spec == null) {
            return campaign;
        }
        long dismissTime = spec.getDismissTime();
        String[] types = spec.getTypes();
        JSONObject json = null;
        boolean creativeIsVideo = CreativeType.isVideo(campaign.getCreativeType());
        // The first spec type matching the creative decides: VIDEO for video creatives, IMAGE for
        // all others. With no match, the original campaign is returned.
        for (String type : types) {
            if ((type.equals("VIDEO") && creativeIsVideo) ||
                (type.equals("IMAGE") && !creativeIsVideo)) {
                try {
                    // Parsing the JSON text yields a separate object, so the dismiss time is
                    // written into a copy under the lowercased DISMISS_TIME name inside
                    // effect_setting.
                    json = new JSONObject(campaign.getJson().toString());
                    JSONObject effectSetting = json.optJSONObject("effect_setting");
                    effectSetting.put(SettingType.DISMISS_TIME.toString().toLowerCase(), dismissTime);
                } catch (Exception e) {
                }
                break;
            }
        }
        // A parsed copy becomes a new Campaign; the caller's campaign object is not modified here.
        if (json != null) {
            campaign = Campaign.fromJson(json);
        }
        return campaign;
    }

    private void markAssetInvalid(String campaignId, String assetId) {
        // In debug builds with an ad session, sends a trace naming the campaign and, when given,
        // the asset.
        if (SdkConfig.debug && eventBus.getAdSession() != null) {
            String idToDebug = assetId != null ? "name(" + assetId + ")" : "";
            eventBus.getAdSession().sendTrace(String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", campaignId, idToDebug));
        }
        requestCreative(campaignId);
    }

    private void requestCreative(String campaignId) {
        if (this.sdk != null) {
            // Looks the campaign up by ID in the manager's ad config, notifies the manager of its
            // removal, then sets it to NEED_CREATIVE; an unknown ID does nothing.
            Campaign campaign = this.eventBus.getAdConfig().findCampaign(campaignId);
            if (campaign != null) {
                this.eventBus.onProfileRemoved(campaign);
                this.eventBus.getAdConfig().setCampaignState(campaign, Campaign.CampaignState.NEED_CREATIVE);
            }
        }
    }

    public void setListener(DelayedTaskQueue listener) {
        // Ignored when inactive, so an inactive handler never queues re-check entries.
        if (active) {
            this.listener = listener;
        }
    }

    private TimedEntry createAssetCallback(Campaign campaign, long lastModified) {
        // The entry captures the campaign and an absolute elapsed-time deadline, and its key is
        // the campaign ID.
        return new TimedEntry() {
            @Override
            public void reset() {
                // The campaign is looked up again by ID so that reset works on current data; a
                // campaign gone from the config is dropped.
                Campaign actual = eventBus.getAdConfig().findCampaign(campaign.getId());
                if (actual != null) {
                    // Missing cached assets flag the campaign for a new creative. With all assets
                    // cached, the campaign runs through processCampaign again and reaches any
                    // requests waiting by then.
                    if (!AssetFiles.isAllCached(getContext(), actual.getAssets())) {
                        markAssetInvalid(actual.getId(), null);
                    } else {
                        processCampaign(actual);
                    }
                }
            }

            @Override
            public long getLastModified() {
                return lastModified;
            }

            @Override
            public String getKey() {
                return campaign.getId();
            }

            @Override
            public boolean isExpired(long now) {
                // Expired once now reaches the deadline: with a deadline of 13000, 12999 is not
                // expired and 13000 is.
                return now - this.getLastModified() >= 0;
            }
        };
    }
}
