/*
 * Builds, from a JSON object, a map from action names to per-event trigger responses, and looks up
 * the response for one action and event. fromJson parses each entry through
 * ActionResponses.fromJson, then makes sure a "*" entry exists and fills in its impression, mute,
 * unmute and replay responses when the JSON left them out. Any parse failure yields null rather
 * than a partial map.
 */
package com.elderix.sdk.model.actions;

import com.elderix.sdk.event.AdEventType;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.triggerresponse.TriggerResponseFactory;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ActionMap extends HashMap<String, ActionResponses> {

    /**
     * Only fills gaps, so a response given in the JSON always wins; impression passes false to
     * fromCommon and the other three pass true.
     */
    private static void applyDefaults(ActionResponses actionResponses) {
        if (actionResponses.hasResponse(AdEventType.IMPRESSION) == false) {
            actionResponses.putResponse(AdEventType.IMPRESSION, TriggerResponseFactory.fromCommon(AdEventType.IMPRESSION, false));
        }
        if (actionResponses.hasResponse(AdEventType.MUTE) == false) {
            actionResponses.putResponse(AdEventType.MUTE, TriggerResponseFactory.fromCommon(AdEventType.MUTE, true));
        }
        if (actionResponses.hasResponse(AdEventType.UNMUTE) == false) {
            actionResponses.putResponse(AdEventType.UNMUTE, TriggerResponseFactory.fromCommon(AdEventType.UNMUTE, true));
        }
        if (actionResponses.hasResponse(AdEventType.REPLAY) == false) {
            actionResponses.putResponse(AdEventType.REPLAY, TriggerResponseFactory.fromCommon(AdEventType.REPLAY, true));
        }
    }

    public static ActionMap fromJson(JSONObject jsonObject) {
        ActionMap actionMap = null;
        try {
            actionMap = new ActionMap();
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String actionKey = iter.next();
                // Each value must be a JSON object; otherwise getJSONObject throws and the whole
                // map becomes null.
                JSONObject jsonActionResponses = jsonObject.getJSONObject(actionKey);
                actionMap.put(actionKey, ActionResponses.fromJson(jsonActionResponses));
            }

            if (actionMap.containsKey("*") == false) {
                actionMap.put("*", new ActionResponses());
            }
            applyDefaults(actionMap.get("*"));

        } catch (Exception e) {
            Logger.exception(e);
            actionMap = null;
        }
        return actionMap;
    }

    public TriggerResponse getResponse(String action, AdEventType trigger) {
        ActionResponses actionResponses = this.get(action);
        // Looks only under the given action and does not fall back to "*"; an unknown action or an
        // event with no response gives null.
        return (actionResponses != null ? actionResponses.getResponse(trigger) : null);
    }

}
