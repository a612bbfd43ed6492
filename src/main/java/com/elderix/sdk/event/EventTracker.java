package com.elderix.sdk.event;

import android.os.Handler;
import android.util.SparseIntArray;

import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.debug.DebugEventSender;
import com.elderix.sdk.dispatch.SessionInfo;
import com.elderix.sdk.log.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns events into JSON strings and stores them through an EventStore. A delayed flush is posted
 * on the main Handler, and the store's flush runs on a single worker thread.
 */
public class EventTracker {
    /**
     * Collects request stats for one host: request paths grouped by ad id, and a count for each
     * type.
     */
    private class RequestBatch {
        private Map<Integer, JSONArray> requestsByAd = null;
        private SparseIntArray countsByType = null;
        private long elapsedTime = 0L;

        public RequestBatch() {
            // TreeMap keeps the ad ids in ascending order, so the JSON keys come out sorted.
            this.requestsByAd = new TreeMap<Integer, JSONArray>();
            this.countsByType = new SparseIntArray();
        }

        /**
         * elapsedTime is overwritten on each call, so the batch keeps only the latest value.
         */
        public void add(int adId, String request, int type, long elapsedTime) {
            JSONArray requests = this.requestsByAd.get(adId);
            if (requests == null) {
                requests = new JSONArray();
                this.requestsByAd.put(adId, requests);
            }
            requests.put(request);
            this.elapsedTime = elapsedTime;

            // SparseIntArray returns 0 for a missing key, so the first request of a type gives a
            // count of 1.
            int count = this.countsByType.get(type);
            this.countsByType.put(type, count + 1);
        }

        /**
         * Returns null when no request was added. Keys are ad ids as decimal strings, e.g. 42
         * becomes "42".
         */
        public JSONObject getRequests() {
            String temp = null;
            int adNum = this.requestsByAd.size();
            try {
                if (adNum > 0) {
                    JSONObject requests = new JSONObject();
                    for (Integer adId : this.requestsByAd.keySet()) {
                        JSONArray array = this.requestsByAd.get(adId);
                        temp = String.valueOf(adId);
                        requests.put(temp, array);
                    }
                    return requests;
                }
            } catch(Exception e) {
                // a failed batch is reported as null
            }
            return null;
        }

        /**
         * Returns null when empty. SparseIntArray keys are kept sorted, so the types come out in
         * ascending order.
         */
        public JSONObject getCounts() {
            int typeNum = this.countsByType.size();
            try {
                if (typeNum > 0) {
                    JSONObject counts = new JSONObject();
                    for (int i=0; i < this.countsByType.size(); i++) {
                        int type = this.countsByType.keyAt(i);
                        int requestCount = this.countsByType.valueAt(i);
                        counts.put(String.valueOf(type), requestCount);
                    }
                    return counts;
                }
            } catch (Exception e) {
                // a failed batch is reported as null
            }
            return null;
        }

        public long getElapsed() {
            return this.elapsedTime;
        }
    }

    private int version = 13;
    private String appKey = null;
    private String userId = null;
    private String sessionKey = null;
    private int platformId = 0;
    private boolean scheduled = false;
    private boolean started = false;
    /**
     * Default of 60 s and 3 s; both are replaced by the config values in start.
     */
    private long flushDelay = 60 * 1000L;
    private long minVideoViewMs = 3 * 1000L;
    private EventStore eventStore = null;
    private ExecutorService executor = null;
    private List<String> pendingEvents = null;
    private List<String> endpoints = null;
    private Handler handler = null;
    private SessionInfo settings = null;
    private boolean disabled = false;
    private DebugEventSender listener = null;
    private boolean paused = false;
    private Map<String, RequestBatch> pendingRequests = null;

    /**
     * Runs on the main Handler. It turns the pending request stats into an event first, so that
     * event is in the store before sendTask flushes it.
     */
    private Runnable flushTask = new Runnable() {
        public void run() {
            try {
                flushRequestStats();
                executor.execute(sendTask);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    private Runnable sendTask = new Runnable() {
        public void run() {
            boolean flushed = false;
            try {
                // Cleared first so that events added during the flush can post a new flush.
                scheduled = false;
                // While paused, flushed stays false, so nothing is sent and no new flush is
                // posted.
                if (!paused) {
                    flushed = eventStore.flush();
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
            try {
                // Posts another flush only when the store reported a flush and the geo state is 1.
                if (settings.getGeoState() == 1 && flushed) {
                    scheduleFlush();
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    public EventTracker(SessionInfo settings, boolean disabled) {
        this.settings = settings;

        // These values are read once here. The other event fields are read from settings for each
        // event.
        this.appKey = settings.getIdfa();

        this.userId = settings.getAndroidId();

        this.sessionKey = settings.getCountry();

        this.platformId = settings.getRetryCount();

        this.endpoints = settings.getTags();

        this.disabled = disabled;

        this.pendingEvents = new LinkedList<String>();
        this.pendingRequests = new HashMap<String, RequestBatch>();
    }

    /**
     * Takes effect only once: a later call, or a call with a null config, does nothing. Events
     * queued before this call are moved into the store.
     */
    public void start(Handler mainHandler, SdkConfig2 config, File cacheFolder) {
        if (this.eventStore == null && config != null) {
            this.handler = mainHandler;

            this.flushDelay = config.getFlushInterval();

            this.minVideoViewMs = config.getEffectiveViewTime();

            this.eventStore = new EventStore(cacheFolder, config.getTrackingEndpoint(), this.listener);

            this.executor = Executors.newSingleThreadExecutor();

            this.started = true;

            flushPending();
        }
    }

    public void setListener(DebugEventSender listener) {
        // Kept so that a store created later by start receives the listener too.
        this.listener = listener;
        if (this.eventStore != null) {
            this.eventStore.setListener(listener);
        }
    }

    private void send(EventBuilder builder) {
        JSONObject data = builder.toJson();
        if (data != null) {
            enqueue(data.toString());
        }
    }

    /**
     * Disabled trackers drop every event. Before start, events wait in memory. A failed add is
     * logged and that event is lost.
     */
    private synchronized void enqueue(String event) {
        if (event == null) return;
        if (this.disabled) return;

        if (eventStore == null) {
            pendingEvents.add(event);
        } else {
            try {
                eventStore.add(event);
                scheduleFlush();
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    private synchronized void flushPending() {
        int pendingSize = pendingEvents.size();
        if (pendingSize == 0) return;

        // An event that fails is skipped. The list is cleared afterwards whether or not each add
        // succeeded.
        for (String event : pendingEvents) {
            try {
                eventStore.add(event);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

        scheduleFlush();
        pendingEvents.clear();
    }

    /**
     * In debug mode the whole settings JSON is attached to every event.
     */
    private EventBuilder createEvent(AdEventType eventName, EventCategory eventCategory) throws JSONException {
        return new EventBuilder(
            this.appKey,
            this.version,
            AdEventType.toEventName(eventName),
            settings.getTagSegState(),
            settings.getTimestamp(),
            eventCategory,
            this.userId,
            settings.getVersion(),
            this.endpoints,
            this.sessionKey,
            this.platformId,
            settings.isDebug(),
            settings.isDebug() ? settings.toJson() : null);
    }

    private EventBuilder createEvent(String eventName, EventCategory eventCategory) throws JSONException {
        return new EventBuilder(
            this.appKey,
            this.version,
            eventName,
            settings.getTagSegState(),
            settings.getTimestamp(),
            eventCategory,
            this.userId,
            settings.getVersion(),
            this.endpoints,
            this.sessionKey,
            this.platformId,
            settings.isDebug(),
            settings.isDebug() ? settings.toJson() : null);
    }

    public void reportBatteryStatus(String status, int batteryLvel, int remainingSpaceMb) {
        try {
            EventBuilder builder = createEvent(AdEventType.BACKGROUND_FETCH, EventCategory.APP);

            builder.putString(EventKey2.BATTERY_STATUS, status);
            builder.putInt(EventKey2.BATTERY_LEVEL, batteryLvel);
            builder.putInt(EventKey2.REMAINING_SPACE, remainingSpaceMb);

            send(builder);
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void reportRegister(int osTypeId, String osVersion, String model, String manufacturer, String version, int sdkVersion, int deviceLevel, String carrier) {
        try {
            EventBuilder builder = createEvent(AdEventType.REGISTER, EventCategory.APP)
            .putInt(EventKey2.OS_TYPE, osTypeId)
            .putString(EventKey2.OS_VERSION, osVersion)
            .putString(EventKey2.DEVICE_MODEL, model)
            .putString(EventKey2.MANUFACTURER, manufacturer)
            .putString(EventKey2.APP_VERSION, version)
            .putInt(EventKey2.SDK_VERSION, sdkVersion)
            .putString(EventKey2.CARRIER, carrier);

            // Added only when settings provide a value.
            String adTrackingId = settings.getRegion();
            if (adTrackingId != null) {
                builder.putString(EventKey2.IDFA, adTrackingId);
            }

            // -1 means the device level is unknown
            if (deviceLevel != -1) {
                builder.putInt(EventKey2.DEVICE_LEVEL, deviceLevel);
            }

            send(builder);
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void reportUpgrade(int osTypeId, String osVersion, String model, String manufacturer, String version, int sdkVersion, int deviceLevel, String carrier) {
        try {
            EventBuilder builder = createEvent(AdEventType.UPGRADE, EventCategory.APP)
            .putInt(EventKey2.OS_TYPE, osTypeId)
            .putString(EventKey2.OS_VERSION, osVersion)
            .putString(EventKey2.DEVICE_MODEL, model)
            .putString(EventKey2.MANUFACTURER, manufacturer)
            .putString(EventKey2.APP_VERSION, version)
            .putInt(EventKey2.SDK_VERSION, sdkVersion)
            .putString(EventKey2.CARRIER, carrier);

            String adTrackingId = settings.getRegion();
            if (adTrackingId != null) {
                builder.putString(EventKey2.IDFA, adTrackingId);
            }

            if (deviceLevel != -1) {
                builder.putInt(EventKey2.DEVICE_LEVEL, deviceLevel);
            }

            send(builder);
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    /**
     * When location is given it needs at least two entries: latitude, then longitude.
     */
    public void reportOpen(double[] location, int deviceLevel) {
        try {
            EventBuilder builder = createEvent(AdEventType.OPEN, EventCategory.APP);
            if (deviceLevel != -1) {
                builder.putInt(EventKey2.DEVICE_LEVEL, deviceLevel);
            }
            builder.putBoolean(EventKey2.NO_RETARGETING, settings.isAudienceReady());

            if (location != null) {
                builder.putDouble(EventKey2.LATITUDE, location[0]);
                builder.putDouble(EventKey2.LONGITUDE, location[1]);
            }
            send(builder);
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void reportClose(int timeOnSite) {
        try {
            send(createEvent(AdEventType.CLOSE, EventCategory.APP).putInt(EventKey2.DURATION, timeOnSite));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void trackNetworkEvent(AdEventType eventName, JSONObject props) {
        try {
            send(createEvent(eventName, EventCategory.NETWORK).setProps(props));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void trackAdEvent(AdEventType eventName, JSONObject props) {
        try {
            send(createEvent(eventName, EventCategory.AD).setProps(props));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void trackFetchNetwork(JSONObject props) {
        try {
            send(createEvent(AdEventType.FETCH, EventCategory.NETWORK).setProps(props));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void trackFetchAd(JSONObject props) {
        try {
            send(createEvent(AdEventType.FETCH, EventCategory.AD).setProps(props));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void reportAdRemoval(int adId, int viewCount, long adSpace) {
        try {
            send(createEvent(AdEventType.REMOVE, EventCategory.AD)
                .putInt(EventKey2.ITEM_ID, adId)
                .putInt(EventKey2.IMPRESSIONS, viewCount)
                .putLong(EventKey2.TOTAL_FILE_SIZE, adSpace));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void trackRemoveNetwork(JSONObject props) {
        try {
            send(createEvent(AdEventType.REMOVE, EventCategory.NETWORK).setProps(props));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void trackVideoViewNetwork(JSONObject props) {
        // props must not be null. A missing duration reads as 0, so the view is dropped unless
        // minVideoViewMs is 0 or less.
        if (props.optInt(EventKey2.keyName(EventKey2.DURATION)) >= this.minVideoViewMs) {
            try {
                send(createEvent(AdEventType.VIDEO_VIEW, EventCategory.NETWORK).setProps(props));
            } catch (JSONException e) {
                Logger.exception(e);
            }
        }
    }

    public void trackVideoViewAd(JSONObject props) {
        if (props.optInt(EventKey2.keyName(EventKey2.DURATION)) >= this.minVideoViewMs) {
            try {
                send(createEvent(AdEventType.VIDEO_VIEW, EventCategory.AD).setProps(props));
            } catch (JSONException e) {
                Logger.exception(e);
            }
        }
    }

    public void trackCustom(String eventName, JSONObject props) {
        try {
            send(createEvent(eventName, EventCategory.CUSTOM).setProps(props));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public void trackAdRequest(JSONObject props) {
        try {
            send(createEvent(AdEventType.AD_REQUEST, EventCategory.NETWORK).setProps(props));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    /**
     * Stats are grouped by host.
     */
    public void addRequestStat(String host, String path, int adId, int type, long elapsedTime) {
        RequestBatch requests = this.pendingRequests.get(host);
        if (requests == null) {
            this.pendingRequests.put(host, new RequestBatch());
            requests = this.pendingRequests.get(host);
        }

        requests.add(adId, path, type, elapsedTime);

        // The stats are flushed right away, so each call sends its own ADREQ event and the map
        // ends up empty again.
        flushRequestStats();

        scheduleFlush();
    }

    public void resume() {
        // Posts a flush so that events stored while paused get sent.
        this.paused = false;
        scheduleFlush();
    }

    /**
     * Events are still stored while paused; only sendTask's flush is skipped.
     */
    public void pause() {
        this.paused = true;
    }

    private void flushRequestStats() {
        int hostCount = this.pendingRequests.size();
        if (hostCount == 0) return;

        try {
            JSONObject requests = new JSONObject();
            JSONObject results = new JSONObject();
            long elapsedTime = 0L;

            // ELAPSED_TIME takes the value of the last host visited. HashMap order is unspecified,
            // so with several hosts that choice is arbitrary.
            for (String key : this.pendingRequests.keySet()) {
                RequestBatch batch = this.pendingRequests.get(key);

                requests.put(key, batch.getRequests());

                results.put(key, batch.getCounts());

                elapsedTime = batch.getElapsed();
            }
            // Cleared before sending, so these stats are never sent twice.
            this.pendingRequests.clear();

            send(createEvent(AdEventType.AD_REQUEST, EventCategory.ADREQ)
                .putJson(EventKey2.REQUESTS, requests)
                .putJson(EventKey2.RESULTS, results)
                .putLong(EventKey2.ELAPSED_TIME, elapsedTime));
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * At most one flush is pending at a time. Nothing is posted before start, and a negative delay
     * turns off posted flushes.
     */
    private void scheduleFlush() {
        if (started && !scheduled) {
            if (handler != null && flushTask != null && flushDelay >= 0) {
                scheduled = true;
                handler.postDelayed(flushTask, flushDelay);
            }
        }
    }
}
