/*
 * Fans out event Bundles to registered listeners, and each listener gets only the event types it
 * subscribed to. The type is the EventType ordinal stored under "type".
 */
package com.elderix.sdk.engine;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
	class ListenerEntry {
		public EventListener listener;
		public SparseBooleanArray eventMask;
		public ListenerEntry(EventListener listener) {
			this.listener = listener;
			// The mask is built once, from getSubscribedEvents() at the time the listener is
			// added, so later changes to that list have no effect.
			this.eventMask = new SparseBooleanArray();
			List<EventType> subscribedEvents = listener.getSubscribedEvents();
			if(subscribedEvents!=null) {
				for (EventType eventType : subscribedEvents) {
					eventMask.put(eventType.ordinal(), true);
				}
			}
		}
	}
    public interface EventListener {
        void onEvent(Bundle e);
        List<EventType> getSubscribedEvents();
    }

    private List<ListenerEntry> listeners = null;

    public EventDispatcher() {
        listeners = new ArrayList<ListenerEntry>();
    }

    public void addListener(EventListener listener) {
		if(listener==null)
			return;
		try {
			for(ListenerEntry entry : listeners) {
				// This is an identity check, so adding the same listener twice keeps one entry.
				if(entry.listener==listener) {
					return;
				}
			}
			listeners.add(new ListenerEntry(listener));
		}catch (Exception ex) {

		}
    }

    public void dispatch(Bundle e) {
		if(e==null) {
			return;
		}
		try {
			// Bundle.getInt gives 0 when "type" is absent, which maps to UNKNOWN.
			int eventType = e.getInt("type");
			for(ListenerEntry entry: listeners) {
				if(entry.eventMask.get(eventType) && entry.listener!=null) {
					try {
						entry.listener.onEvent(e);
					}catch (Error err) {
					}catch (Exception ex) {
					}
				}
			}
		}catch (Exception ex) {
		}
    }

	/**
	 * Ordinals are the values carried in bundles, in listener masks and in SdkManager2's handler
	 * table, so inserting or reordering constants changes what each number means.
	 */
	public enum EventType {
		UNKNOWN,
		SDK_INIT,
		SDK_FINI,
		SESSION_START,
		SESSION_END,
		DATA_SERVING_CFG_CHANGED,
		DATA_PROPERTY_CHANGED,
		DATA_PH_CFG_CHANGED,
		DATA_ADLIST_CHANGED,
		DATA_ASSET_READY,
		DATA_GEO_CHANGED,
		TASK_BACKGROUND_FETCH,
		TASK_ADPREVIEW,
		TASK_DOWNLOAD_PREVIEW_OK,
		TASK_SNAPSHOT,
		ACTIVE_PLACEMENT,
		DOWNLOAD_STRATEGY_CHANGED,
		AD_EVENT,
		AD_REQUEST,
		FLYING_AD_REQUEST,
		AD_REMOVE,
		VIDEO_VIEW,
		NETWORK_CHANGED,
		EVENT_TRACKING,
		AUDIENCE_TARGETING_UPDATE,
		LIMIT_AD_TRACKING_CHANGED,
		AD_VIEW_ATTACHED_TO_WINDOW_STATE
	}
}
