/*
 * Routes dispatched SDK messages to custom-event tracking. handleMessage reads an EventType
 * ordinal from the message bundle and, only for EVENT_TRACKING, hands the bundle to trackEvent.
 * trackEvent parses the JSON properties string and forwards the event name and properties to the
 * manager's network. All other types are ignored.
 */
package com.elderix.sdk.dispatch;

import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.engine.EventDispatcher.EventType;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.log.Logger;

import org.json.JSONObject;

public class EventDispatcher2 implements SdkManager2.MessageTarget {

	private SdkManager2 tracker = null;
	
	public EventDispatcher2(SdkManager2 tracker) {
		this.tracker = tracker;
	}
	
	@Override
	public void handleMessage(Message msg) {
    	try {
    		Bundle bd = msg.getData();
    		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException, which is
    		// caught and logged below.
    		EventType eventType = EventType.values()[bd.getInt("type")];
    		switch (eventType) {
	            case EVENT_TRACKING:
	            	trackEvent(bd);
	            	break;
            }
    	} catch (Exception e) {
    		Logger.exception(e);
    	} catch (Error e) {
    		Logger.exception(e);
    	}
	}
	
	private void trackEvent(Bundle bd) {
		try {
			String eventType = bd.getString("event_type");
			String eventProps = bd.getString("event_props");
			
			// A null or malformed properties string throws here, and the event is dropped without
			// logging.
			JSONObject props = new JSONObject(eventProps);
			
	    	tracker.getNetwork().trackCustom(eventType, props);
        } catch (Exception e) {
        }
	}

}
