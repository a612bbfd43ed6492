/*
 * Rate-limits trigger reports by placement, resource and event type: a report for the same trio
 * passes at most once per window. recordAction routes each call to one CampaignThrottle per
 * placement. That throttle looks up the campaign's trigger response for the resource and event,
 * builds a report Bundle and dispatches it.
 */
package com.elderix.sdk.engine;

import android.os.Bundle;

import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.event.ReportBuilder;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.ratio.ActionParams;

import java.util.HashMap;
import java.util.Map;

public class ImpressionThrottle {

    private ActionParams sdk = null;
    private EventDispatcher dispatcher = null;
    private Map<String, CampaignThrottle> campaignThrottles = null;
    /**
     * Read on every tryFire call, so setWindow takes effect for all existing throttles at once.
     */
    private long windowMillis = 15000L;

    /**
     * Created for the campaign of the first call with its key (SdkManager gives each campaign of a
     * placement its own), and reports on that campaign.
     */
    class CampaignThrottle {

        private Map<String, Map<AdEventType, Long>> lastShownByKey;
        private Campaign campaign;

        public CampaignThrottle(Campaign p) {
            campaign = p;
            lastShownByKey = new HashMap<>();
        }

        public void tryFire(int triggerLifeCycle, String triggerName, String resId, String adResId, AdEventType eventType, boolean adInjected) {
            if (lastShownByKey.get(resId) == null) {
                lastShownByKey.put(resId, new HashMap<AdEventType, Long>());
            }
            Map<AdEventType, Long> lastShown = lastShownByKey.get(resId);
            long now = System.currentTimeMillis();
            // Example with the default 15000 ms window: an event at t=0 is handled, the same event
            // at t=10000 is dropped, and at t=15000 it passes again.
            if (!lastShown.containsKey(eventType) || (now - lastShown.get(eventType)) >= windowMillis) {
                boolean repeatable = false;
                if (campaign != null) {
                    TriggerResponse triggerResponse = campaign.getTriggerResponses().getResponse(resId, eventType);
                    if (triggerResponse != null) {
                        Bundle data = ReportBuilder.build(adResId, campaign, eventType, triggerLifeCycle, triggerName, adInjected, triggerResponse);
                        dispatcher.dispatch(data);
                        repeatable = triggerResponse.isRepeatable();
                    }
                }
                // Repeatable responses never store a timestamp, so they are never throttled. A
                // missing response still stores one and blocks that event for the window.
                if (!repeatable) {
                    lastShown.put(eventType, now);
                }
            }
        }
    }

    public ImpressionThrottle(ActionParams sdk, EventDispatcher dispatcher) {
        this.sdk = sdk;
        this.dispatcher = dispatcher;
        this.campaignThrottles = new HashMap<>();
    }

    public void setWindow(long val) {
        windowMillis = val;
    }

    public void recordAction(Campaign campaign, int triggerLifeCycle, String triggerName, String placementId, String resId, String adResId, AdEventType eventType, boolean adInjected) {
        // Throttles are never removed, so the map grows with each new placement ID.
        if (campaignThrottles.get(placementId) == null) {
            campaignThrottles.put(placementId, new CampaignThrottle(campaign));
        }
        campaignThrottles.get(placementId).tryFire(triggerLifeCycle, triggerName, resId, adResId, eventType, adInjected);
    }
}
