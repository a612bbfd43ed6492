/*
 * Assembles one analytics event as a JSONObject. toJson writes the fixed header fields under
 * lowercase EventKey names. It adds geo id only when it is non-negative, and the debug fields only
 * when debug is set. The props object goes under "props" only if a property or user tag was added.
 * The put methods chain, marking hasProps and writing into the current props object through
 * putValue with EventKey2 names. setProps replaces that object or, with null, clears it.
 */
package com.elderix.sdk.event;

import com.elderix.sdk.log.StringUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBuilder {
    private JSONObject props;
    private String type;
    private EventCategory category;
    private String deviceId;
    private int version;
    private long time;
    private boolean hasProps;
    private int networkType;
    private String crystalId;
    private int geoId;
    private List<String> userTags;
    private String appVersion;
    private int sdkVersion;
    private boolean debug;
    private JSONObject debugData;

    /**
     * Stores every argument as given; props starts as an empty object with hasProps false, so a
     * bare event has no "props" field.
     */
    public EventBuilder(String deviceId, int version, String type, int networkType, long now,
                        EventCategory category, String crystalId, int geoId, List<String> userTags,
                        String appVersion, int sdkVersion, boolean debug, JSONObject debugData) throws JSONException {
        this.deviceId = deviceId;
        this.version = version;
        this.type = type;
        this.networkType = networkType;
        this.category = category;
        this.hasProps = false;
        this.crystalId = crystalId;
        this.time = now;
        this.geoId = geoId;
        this.userTags = userTags;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.debug = debug;
        this.debugData = debugData;
        this.props = new JSONObject();
    }

    public JSONObject toJson() {
        JSONObject json = null;
        try {
            json = new JSONObject();

            json.put(EventKey.toKey(EventKey.TYPE), type);
            json.put(EventKey.toKey(EventKey.CAT), category);
            json.put(EventKey.toKey(EventKey.VERSION), version);
            json.put(EventKey.toKey(EventKey.TIME), time);
            json.put(EventKey.toKey(EventKey.DEVICE_ID), deviceId);
            json.put(EventKey.toKey(EventKey.NT), networkType);
            json.put(EventKey.toKey(EventKey.CRYSTAL_ID), crystalId);
            json.put(EventKey.toKey(EventKey.APP_VERSION), appVersion);
            json.put(EventKey.toKey(EventKey.SDK_VERSION), sdkVersion);
            // A negative geo id, such as -1, omits the key entirely.
            if(geoId >= 0) {
            	json.put(EventKey.toKey(EventKey.GEO_ID), geoId);
            }
            if(debug) {
            	json.put(EventKey.toKey(EventKey.DEBUG), debug);
            	if(debugData != null)
            		json.put(EventKey.toKey(EventKey.DEBUG_DATA), debugData);
            }
            
            // userTags must be non-null. Tags are written into props on each toJson call. When
            // props came from setProps, that is the caller's own object.
            if(userTags.size() > 0) {
	            // After setProps(null), a fresh object is created here so the tags still have
	            // somewhere to go.
	            if(props == null)
	            	props = new JSONObject();
	            props.put(EventKey2.toKey(EventKey2.USER_TAGS), new JSONArray(userTags));
	            hasProps = true;
            }

            if(hasProps) {
            	json.put(EventKey.toKey(EventKey.PROPS), props);
            }
        } catch (JSONException e) {
            // Any JSON failure makes toJson return null instead of a partial record, so callers
            // must handle null.
            json = null;
        }

        return json;
    }

    /**
     * Replaces rather than merges, so properties put earlier are discarded.
     */
    public EventBuilder setProps(JSONObject props) {
        if(props != null) {
            this.props = props;
            this.hasProps = true;
        } else {
            this.props = null;
            this.hasProps = false;
        }

        return this;
    }

    public EventBuilder putBoolean(EventKey2 key, boolean value) throws JSONException {
        EventBuilder.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    public EventBuilder putDouble(EventKey2 key, double value) throws JSONException {
        EventBuilder.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    public EventBuilder putInt(EventKey2 key, int value) throws JSONException {
        EventBuilder.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    public EventBuilder putLong(EventKey2 key, long value) throws JSONException {
        EventBuilder.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    /**
     * Null or empty strings are skipped and leave hasProps unchanged, so they alone cannot add a
     * "props" field.
     */
    public EventBuilder putString(EventKey2 key, String value) throws JSONException {
        if(StringUtil.isEmpty(value) == false) {
            EventBuilder.putValue(props, key, value);
            this.hasProps = true;
        }
        return this;
    }

    public EventBuilder putJson(EventKey2 key, JSONObject value) throws JSONException {
        EventBuilder.putValue(props, key, value);
        this.hasProps = true;
        return this;
    }

    /**
     * JSONObject.put overwrites an earlier value stored under the same key.
     */
    public static void putValue(JSONObject json, EventKey2 key, Object value) throws JSONException {
    	String k = EventKey2.toKey(key);
        json.put(k, value);
    }
}
