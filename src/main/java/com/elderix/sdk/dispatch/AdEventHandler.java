/*
 * Receives SDK messages, reads an EventType ordinal from each bundle and routes the message to a
 * handler. The handlers report to the network layer, update campaign stats, prefetch, or attach
 * trigger context to a response. Ad requests are also counted per placement name in counts. The
 * first count in a window schedules a flush one minute later, which swaps in a fresh map and
 * merges the old one into the settings. An ad removal likewise schedules a single cache cleanup
 * after ten seconds. Anything thrown inside handleMessage is logged and does not propagate.
 */
package com.elderix.sdk.dispatch;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.engine.EventDispatcher.EventType;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.event.ReportBuilder;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.AdConfig;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.ratio.ActionParams;
import com.elderix.sdk.triggerresponse.ResponseParams;
import com.elderix.sdk.triggerresponse.ThirdPartyTracker;
import com.elderix.sdk.triggerresponse.TriggerContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdEventHandler implements SdkManager2.MessageTarget {

    private SdkManager2 sdkContext = null;

    /**
     * 60 × 1000 ms = one minute, the delay before per-placement counts are merged into the
     * settings.
     */
    private final long windowMillis = 60 * 1000;
    /**
     * 10 × 1000 ms = ten seconds, used as the delay before the cache cleanup that follows an ad
     * removal.
     */
    private final long flushDelayMillis = 10 * 1000;

    /**
     * Request counts per placement name for the current window. The whole map is replaced on each
     * flush, and reads and writes synchronize on this handler.
     */
    private Map<String, Integer> counts = null;
    /**
     * Placement id to name, filled lazily, so each id is looked up in the ad config only until its
     * name is found.
     */
    private Map<String, String> placementNames = null;
    /**
     * True while a cleanup task is posted, so further removals before it runs add no second task.
     */
    private boolean closePending = false;
    /**
     * True while a flush task is posted, so requests within the window add to the same map instead
     * of posting more flushes.
     */
    private boolean flushPending = false;

    private Object lock = null;
    private ConcurrentHashMap<String, Boolean> pendingByKey = null;

    public AdEventHandler(SdkManager2 sdkContext) {
        this.sdkContext = sdkContext;

        this.counts = new HashMap<>();
        this.placementNames = new HashMap<>();

        this.lock = new Object();
        this.pendingByKey = new ConcurrentHashMap<>();
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            Bundle data = msg.getData();
            // The bundle carries an ordinal of EventType. An out-of-range value throws and is
            // logged by the catch below, and types not listed in the switch are ignored.
            EventType type = EventType.values()[data.getInt("type")];

            switch (type) {
                case AD_EVENT:
                    this.onAdEvent(data);
                    break;
                case AD_REQUEST:
                    this.onAdRequest(data);
                    break;
                case FLYING_AD_REQUEST:
                    this.onFlyingAdRequest(data);
                    break;
                case AD_REMOVE:
                    this.onAdRemove(data);
                    break;
                case VIDEO_VIEW:
                    this.onVideoView(data);
                    break;
            }
        } catch (Exception e) {
            Logger.exception(e);
        } catch (Error e) {
            Logger.exception(e);
        }
    }

    private void onAdRemove(Bundle data) {
        // Only the first removal within ten seconds posts a cleanup, and the task itself clears
        // the flag.
        if (!this.closePending) {
            this.closePending = true;

            this.sdkContext.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sdkContext.getCache().cleanUp();
                    closePending = false;
                }
            }, this.flushDelayMillis);
        }
    }

    /**
     * Resolves the id to a name through the ad config and increments that name's count. Ids with
     * no matching placement, or requests made with no ad config, are not counted. For example, two
     * requests for an id named "home" within one window leave counts at {home: 2} until the flush.
     */
    private void countPlacement(final String placementId) {
        final ActionParams params = this.sdkContext.getSettings();
        AdConfig adConfig = params.getAdConfig();

        if (adConfig != null) {
            if (!this.placementNames.containsKey(placementId)) {
                Placement placement = adConfig.getPlacement(placementId);

                if (placement != null) {
                    this.placementNames.put(placementId, placement.getName());
                }
            }

            String placementName = this.placementNames.get(placementId);

            if (placementName != null) {
                // Uses the same monitor as the flush task's map swap, so no increment lands in a
                // map that is already being merged.
                synchronized (AdEventHandler.this) {
                    if (!this.counts.containsKey(placementName)) {
                        this.counts.put(placementName, 0);
                    }

                    this.counts.put(placementName, this.counts.get(placementName) + 1);
                }
            }

            // Collected counts are handed over once per window
            if (!this.flushPending) {
                // Scheduled whenever an ad config exists, even when this request's id resolved to
                // no name.
                AdEventHandler.this.flushPending = true;

                this.sdkContext.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Integer> copy;

                        synchronized (AdEventHandler.this) {
                            // The map is swapped under the monitor, so new counts go to the fresh
                            // map while the old one is merged outside the lock.
                            copy = AdEventHandler.this.counts;
                            AdEventHandler.this.counts = new HashMap<>();
                        }

                        if (params.mergeCounts(copy)) {
                            // Settings are saved only when mergeCounts reports true.
                            params.save();
                        }

                        // Cleared only after the merge, so the next counted request opens a new
                        // window.
                        AdEventHandler.this.flushPending = false;
                    }
                }, this.windowMillis);
            }
        }
    }

    /**
     * Records the request stat on the network layer, then counts the request for its placement.
     */
    private void onAdRequest(Bundle data) {
        String clientVolume = data.getString("token");
        String unitId = data.getString("placement");
        int unitOrder = data.getInt("place");
        int status = data.getInt("result");
        long elapsedTime = data.getLong("elapsed_time");

        this.sdkContext.getNetwork().addRequestStat(unitId, clientVolume, unitOrder, status, elapsedTime);

        this.countPlacement(unitId);

        // The session ends only for result codes 4 and 5, after the stat and the count are
        // recorded.
        if (status == 4 || status == 5) {
            this.sdkContext.endSession();
        }
    }

    private void onFlyingAdRequest(Bundle data) throws IOException {
        String unitId = data.getString("group");

        this.sdkContext.getProfileCache().dynamicPrefetch(unitId);
    }

    /**
     * Returns false only for the eight listed types, which onAdEvent then does not report to the
     * network. Every other type is reported.
     */
    private boolean isReportable(AdEventType type) {
        boolean result = true;

        switch (type) {
            case CLICK_TRACKING:
            case START:
            case FIRST_QUARTILE:
            case MIDPOINT:
            case THIRD_QUARTILE:
            case COMPLETE:
            case SKIP:
            case REWIND:
                result = false;
                break;
        }

        return result;
    }

    private void onAdEvent(Bundle data) throws IOException {
        AdEventType eventType = AdEventType.values()[data.getInt("ad_event_type")];
        String campaignId = data.getString("campaign_id");
        TriggerResponse response = data.getParcelable("response");
        String placementName = data.getString("placement");
        String trackingSource = data.getString("tracking_source");

        if (this.isReportable(eventType)) {
            try {
                // The primary and secondary reports sit in separate try blocks, so a failure in
                // the first still lets the second go out.
                this.sdkContext.getNetwork().trackAdEvent(eventType, ReportBuilder.buildAdEvent(data));
            } catch (Exception e) {
                Logger.exception(e);
            }

            try {
                if (!ReportBuilder.skipsSecondaryReport(data)) {
                    this.sdkContext.getNetwork().trackNetworkEvent(eventType, ReportBuilder.buildSecondaryAdEvent(data));
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        switch (eventType) {
            case IMPRESSION:
                this.sdkContext.getAdConfig().recordImpression(campaignId);

                Placement placement = this.sdkContext.getSettings().findPlacement(placementName);

                // An impression leads to a prefetch for its placement only when settings know the
                // placement and canShow allows it.
                if (placement != null && this.sdkContext.canShow(placement)) {
                    this.sdkContext.getProfileCache().dynamicPrefetch(placement.getName());
                }

                break;
            case CLICK:
                this.sdkContext.getAdConfig().recordClick(campaignId);

                // The one-pass loop lets the early breaks skip the listener check and fall through
                // to attachTrigger.
                do {
                    if (response == null || trackingSource == null) {
                        break;
                    }

                    Object userData = this.sdkContext.getUserData();

                    if (userData == null) {
                        break;
                    }

                    // The host's listener may take over the click URL; if it does, the response is not run
                    try {
                        ResponseParams params = ResponseParams.fromJson(trackingSource);
                        String url = ThirdPartyTracker.replacePlaceholders(response.getUrlText(), this.sdkContext.getSettings(), params);

                        // The listener is found by reflection on whatever object getUserData
                        // returns. A missing method, a listener that throws, or a null result
                        // (which fails on unboxing) is logged, and the click goes on to
                        // attachTrigger.
                        Boolean shouldOverrideUrlLoading = (Boolean) userData.getClass()
                                .getMethod("shouldOverrideUrlLoading", String.class)
                                .invoke(userData, url);

                        if (shouldOverrideUrlLoading) {
                            // Leaves before attachTrigger, so this response gets no trigger
                            // context.
                            return;
                        }

                    } catch (Throwable e) {
                        Logger.exception(e);
                    }

                } while (false);

                break;
        }

        // Runs for every event type except a click the listener took over.
        this.attachTrigger(response, trackingSource);
    }

    /** Hands the event's trigger response its context, with the tracking source's params where given. */
    private void attachTrigger(TriggerResponse response, String trackingSource) {
        try {
            TriggerContext triggerContext = new TriggerContext(this.sdkContext);

            // Params are set only when the bundle carried a tracking source.
            if (trackingSource != null) {
                triggerContext.setParams(ResponseParams.fromJson(trackingSource));
            }

            response.attachHandler(triggerContext);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Uses the same two-step report as onAdEvent with the video-view builders, then attaches
     * trigger context when the bundle holds a response.
     */
    private void onVideoView(Bundle data) {
        try {
            this.sdkContext.getNetwork().trackVideoViewAd(ReportBuilder.buildVideoView(data));
        } catch (Exception e) {
            Logger.exception(e);
        }

        try {
            if (!ReportBuilder.skipsSecondaryReport(data)) {
                this.sdkContext.getNetwork().trackVideoViewNetwork(ReportBuilder.buildSecondaryVideoView(data));
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        TriggerResponse response = data.getParcelable("response");
        String trackingSource = data.getString("tracking_source");

        // A missing response is checked here, so attachTrigger is called only with a response.
        if (response != null) {
            this.attachTrigger(response, trackingSource);
        }
    }

    /**
     * Reads under the same monitor as the counting and the flush, so it returns only the current
     * window's count. After a flush, a name reads 0 until it is counted again.
     */
    public int getCount(final String name) {
        synchronized (AdEventHandler.this) {
            if (!this.counts.containsKey(name)) {
                return 0;
            } else {
                return this.counts.get(name);
            }
        }
    }

    public Map<String, Integer> getCounts() {
        // Returns the live map without synchronization. The next flush replaces the field, so a
        // reference held from this call stops seeing new counts.
        return this.counts;
    }

    public Object getLock() {
        return this.lock;
    }

    public ConcurrentHashMap<String, Boolean> getPendingByKey() {
        return this.pendingByKey;
    }
}
