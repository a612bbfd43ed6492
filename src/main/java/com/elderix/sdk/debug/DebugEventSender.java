/*
 * Contract for handing a JSON event object to a debug sink.
 */
package com.elderix.sdk.debug;

import org.json.JSONObject;

public interface DebugEventSender {
    void sendEvent(JSONObject object);
}
