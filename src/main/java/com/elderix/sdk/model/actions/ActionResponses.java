/*
 * Parses one action's JSON object, keyed by event name, into a map from AdEventType to
 * TriggerResponse, and wraps plain map access for callers such as ActionMap. Names that
 * AdEventType does not know, and entries the factory cannot parse, are skipped; a thrown exception
 * makes fromJson return null.
 */
package com.elderix.sdk.model.actions;

import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.triggerresponse.TriggerResponseFactory;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ActionResponses extends HashMap<AdEventType, TriggerResponse> {

    public static ActionResponses fromJson(JSONObject jsonObject) {
        ActionResponses actionResponses = null;
        try {
            actionResponses = new ActionResponses();
            Iterator<String> triggersIter = jsonObject.keys();
            while (triggersIter.hasNext()) {
                String strAdEventType = triggersIter.next();
                AdEventType adEventType = AdEventType.fromName(strAdEventType);
                if (adEventType != AdEventType.UNKNOWN) {
                    JSONObject jsonTriggerResponse = jsonObject.getJSONObject(strAdEventType);
                    // SdkConfig.inApp is handed to the factory with each entry; an entry that
                    // parses to null is left out rather than stored as null, so hasResponse stays
                    // false for it.
                    TriggerResponse triggerResponse = TriggerResponseFactory.parse(SdkConfig.inApp, jsonTriggerResponse);
                    if (triggerResponse != null) {
                        actionResponses.put(adEventType, triggerResponse);
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
            actionResponses = null;
        }
        return actionResponses;
    }

    public boolean hasResponse(AdEventType adEventType) {
        return this.containsKey(adEventType);
    }

    public TriggerResponse getResponse(AdEventType adEventType) {
        return this.get(adEventType);
    }

    public void putResponse(AdEventType adEventType, TriggerResponse triggerResponse) {
        put(adEventType, triggerResponse);
    }

}
