/*
 * Runs one ad network's downloaded script inside a ScriptEngine and serves as that script's host.
 * start() schedules load() on the host's worker thread. load() either downloads a newer script
 * with upgradeScript() or reads the cached file. initScript() then builds the engine, and
 * requestAdUnits() and resolveUnit() invoke script functions through dispatchAction(). Each
 * invocation returns an action, and HTTP and VAST actions feed their results into a named script
 * callback, so one request can chain several invocations. The script calls back into call() for
 * app, SDK, provider and stored values, and pendingCount lets stop() drop the engine and host only
 * once nothing is in flight.
 */
package com.elderix.sdk.adnetwork;

import com.elderix.script.engine.ScriptEngine;
import com.elderix.script.engine.ScriptHost;
import com.elderix.sdk.config.ProviderConfig;
import com.elderix.sdk.config.UnitConfig;
import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.download.HttpClient;
import com.elderix.sdk.log.FileUtil;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StringUtil;
import com.elderix.sdk.model.AdConfig;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.vast.VastParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdNetworkScript implements ScriptHost {
    /**
     * Set to null once the instance is stopped and no invocation is pending; getStoredValue and
     * putStoredValue fall back when it is null.
     */
    public AdRepository host;
    public JSONObject appInfo;
    public JSONArray segments;
    public ProviderConfig network;
    public List<UnitConfig> units;
    public String scriptPath;
    /**
     * Set once the ADTAG getAdUnits call has been dispatched, so later requestAdUnits calls don't
     * send it again.
     */
    public boolean tagRequested;
    /**
     * Stays null until a cached script file exists and initScript runs; requestAdUnits does
     * nothing while it is null.
     */
    public ScriptEngine scriptEngine;
    private String sessionId;
    /**
     * started only gates start() and resolveUnit(); stopped is set on the worker by stop() and
     * checked at the top of each asynchronous step, so work scheduled earlier ends quietly.
     */
    public boolean started;
    public boolean stopped;

    /**
     * Number of dispatchAction invocations still in flight, including HTTP and VAST requests
     * waiting for their callback; changed only through retain() and release().
     */
    private int pendingCount = 0;
    private Map<String, Integer> functionIds;

    public AdNetworkScript(AdRepository host, JSONObject appInfo, JSONArray segments, ProviderConfig network, List<UnitConfig> units) {
        this.host = host;
        this.appInfo = appInfo;
        this.segments = segments;
        this.network = network;
        this.units = units;

        // Path of the cached script file for this provider, which loadScript reads and
        // upgradeScript overwrites.
        scriptPath = this.host.getNetworkPath(this.network.providerId, ".script");

        tagRequested = false;

        scriptEngine = null;

        // Formed as the current time in milliseconds, an underscore and the provider id, e.g.
        // 1500_7 for provider 7 at time 1500.
        sessionId = new StringBuilder(String.valueOf(System.currentTimeMillis())).append("_").append(this.network.providerId).toString();

        File dir = new File(this.host.getNetworkPath(this.network.providerId, ""));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        started = false;
        stopped = false;

        // Ids of the functions the script may call
        functionIds = new HashMap<String, Integer>();
        // Ids are handed out in put order starting at 0, and the switch in call() hard-codes these
        // numbers (emit 0 through getSDKConfig 9), so inserting or reordering a put shifts every
        // later case.
        int id = 0;
        functionIds.put("emit", id++);
        functionIds.put("getAppProperty", id++);
        functionIds.put("getSDKProperty", id++);
        functionIds.put("getProviderProperty", id++);
        functionIds.put("getValue", id++);
        functionIds.put("setValue", id++);
        functionIds.put("md5", id++);
        functionIds.put("getCampaignStatus", id++);
        functionIds.put("random", id++);
        functionIds.put("getSDKConfig", id++);
    }

    // Start script execution
    public synchronized void start() {
        // Only the first start() before any stop() schedules loading; a repeated call, or one made
        // after stop(), does nothing.
        if (!started && !stopped) {
            started = true;
            host.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
        }
    }

    // Stop script execution
    public synchronized void stop() {
        if (!stopped) {
            // The flag is set inside the worker task, not on the caller's thread; the inner check
            // turns a second stop, queued before the first one ran, into a no-op.
            host.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    if (!stopped) {
                        stopped = true;

                        // With nothing in flight, the engine and host are dropped at once;
                        // otherwise the release() that brings the count to zero drops them.
                        if (pendingCount <= 0) {
                            scriptEngine = null;
                            host = null;
                        }
                    }
                }
            });
        }
    }

    // Check if the script needs to be downloaded
    private void load() {
        if (stopped)
            return;

        // A missing or older stored updated_time means the cached script is stale, so it is
        // downloaded first; upgradeScript calls loadScript after a successful download.
        if (!isUpdateNeeded()) {
            loadScript();
        }
        else {
            upgradeScript(0);
        }
    }

    // Load the actual content of the script
    private void loadScript() {
        if (stopped)
            return;

        try {
            // Without a cached file no engine is built, and requestAdUnits then returns at once
            // because scriptEngine is still null.
            if (FileUtil.exists(scriptPath)) {
                JSONObject script = new JSONObject(FileUtil.readText(scriptPath));
                initScript(script);
            }

            requestAdUnits();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    // Wraps the string to string value
    private JSONObject wrapValue(String value) {
        // Produces {"value": value}, the same shape call() returns, so script callbacks read
        // result and error codes as objects.
        JSONObject result = new JSONObject();
        try {
            result.put("value", value);
        } catch (Exception e) {
            Logger.exception(e);
        }
        return result;
    }

    // Increase reference counting
    private void retain() {
        pendingCount++;
    }

    // Decrease reference counting
    private void release() {
        pendingCount--;
        // The engine and host are cleared only when the count reaches exactly zero after stop; if
        // stop ran while work was pending, they are dropped here.
        if (pendingCount == 0 && stopped) {
            scriptEngine = null;
            host = null;
        }
    }

    // Invoke a script function and handle the action it returns
    private void dispatchAction(final String functionName, final JSONObject params) {
        // Retains before queuing, so the count already covers this call when stop() checks it on
        // the worker. The NOP, unsupported-method and unknown-type paths release at once, while
        // the HTTP and VAST paths release inside their result callbacks.
        retain();
        host.runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.warn("Provider [%d] invoke function \"%s\"", network.providerId, functionName);
                    // The script's reply is read from retValue.action: NOP ends the invocation,
                    // HTTP asks for a request whose outcome goes to the named callback, and any
                    // other action just releases.
                    JSONObject output = scriptEngine.invoke(functionName, params);
                    Logger.warn("Provider [%d] invoke function \"%s\" result : \n%s", network.providerId, functionName, output.toString(2));

                    JSONObject retValue = output.getJSONObject("retValue");
                    String action = retValue.getString("action");

                    if (action.equals("NOP")) {
                        release();
                    }
                    else if (action.equals("HTTP")) {
                        String url = retValue.getString("url");
                        String method = retValue.getString("method");
                        String type = retValue.getString("type");
                        // callback is optional; without it the response is fetched but no
                        // follow-up function is invoked. ext is copied unchanged into the callback
                        // params, so the script can carry its own context across the request.
                        final String callback = retValue.optString("callback", null);
                        final JSONObject data = retValue.optJSONObject("data");
                        final JSONObject ext = retValue.optJSONObject("ext");
                        final JSONObject inspector = retValue.optJSONObject("inspector");

                        // type selects the handling: JSON goes through httpClient GET or POST, and
                        // VAST goes through VastParser, which also receives the inspector object.
                        if (type.equals("JSON")) {
                            // JSON
                            if (method.equals("GET")) {
                                // HTTP GET
                                if (SdkConfig.DEBUG) {
                                    host.notifyHost(String.format("Provider [%d] start http (GET) : %s", network.providerId, url));
                                }

                                host.httpClient.get(url, "", new HttpClient.HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        if (SdkConfig.DEBUG) {
                                            try {
                                                host.notifyHost(String.format("Provider [%d] end http (GET) : \n%s", network.providerId, response.toString()));
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }

                                        // Success params are {result:{value:"OK"}, data:response,
                                        // ext}. The follow-up dispatchAction retains before the
                                        // release() below, so the count never drops to zero
                                        // between chained invocations. For example, the count is 1
                                        // during getAdUnits, the callback dispatch makes it 2,
                                        // this release makes it 1, and a NOP reply from the
                                        // callback brings it to 0.
                                        if (callback != null) {
                                            try {
                                                JSONObject params = new JSONObject();
                                                params.put("result", wrapValue("OK"));
                                                params.put("data", response);
                                                if (ext != null)
                                                    params.put("ext", ext);

                                                dispatchAction(callback, params);
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }
                                        release();
                                    }

                                    @Override
                                    public void onError(int error) {
                                        Logger.warn("Provider [%d] end http (GET) : Error(%d)", network.providerId, error);

                                        if (callback != null) {
                                            try {
                                                JSONObject params = new JSONObject();
                                                // Failure params carry result "FAIL" and the error
                                                // code as text, e.g. error 5 becomes
                                                // error:{value:"5"}, plus ext when present.
                                                params.put("result", wrapValue("FAIL"));
                                                params.put("error", wrapValue(String.valueOf(error)));
                                                if (ext != null)
                                                    params.put("ext", ext);

                                                dispatchAction(callback, params);
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }
                                        release();
                                    }
                                });
                            }
                            else if (method.equals("POST")) {
                                // HTTP POST
                                if (SdkConfig.DEBUG) {
                                    host.notifyHost(String.format("Provider [%d] start http (POST) : %s ==> %s", network.providerId, url, data.toString()));
                                }

                                // POST sends the script-supplied data object as the body; data
                                // comes from optJSONObject and may be absent from the reply.
                                host.httpClient.post(url, data, new HttpClient.HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        if (SdkConfig.DEBUG) {
                                            try {
                                                host.notifyHost(String.format("Provider [%d] end http (POST) : \n%s", network.providerId, response.toString()));
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }

                                        if (callback != null) {
                                            try {
                                                JSONObject params = new JSONObject();
                                                params.put("result", wrapValue("OK"));
                                                params.put("data", response);
                                                if (ext != null)
                                                    params.put("ext", ext);

                                                dispatchAction(callback, params);
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }
                                        release();
                                    }

                                    @Override
                                    public void onError(int error) {
                                        Logger.warn("Provider [%d] end getting ad list : Error(%d)", network.providerId, error);

                                        if (callback != null) {
                                            try {
                                                JSONObject params = new JSONObject();
                                                params.put("result", wrapValue("FAIL"));
                                                params.put("error", wrapValue(String.valueOf(error)));
                                                if (ext != null)
                                                    params.put("ext", ext);

                                                dispatchAction(callback, params);
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }
                                        release();
                                    }
                                });
                            }
                            else {
                                Logger.warn("Provider [%d] failed to handle callback: Unknown http method %s", network.providerId, method);
                                release();
                            }
                        }
                        else if (type.equals("VAST")) {
                            // VAST
                            if (SdkConfig.DEBUG) {
                                host.notifyHost(String.format("Provider [%d] start http (VAST) : %s", network.providerId, url));
                            }

                            if (method.equals("GET")) {
                                // VastParser fetches and parses the VAST response itself, guided
                                // by the script's inspector object; its callbacks build the same
                                // OK/FAIL params as the JSON ones.
                                VastParser.load(host.httpClient, url, inspector, new VastParser.ResultCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        if (SdkConfig.DEBUG) {
                                            try {
                                                host.notifyHost(String.format("Provider [%d] end http (VAST) : \n%s", network.providerId, response.toString()));
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }

                                        if (callback != null) {
                                            try {
                                                JSONObject params = new JSONObject();
                                                params.put("result", wrapValue("OK"));
                                                params.put("data", response);
                                                if (ext != null)
                                                    params.put("ext", ext);

                                                dispatchAction(callback, params);
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }
                                        release();
                                    }

                                    @Override
                                    public void onError(int error) {
                                        Logger.warn("Provider [%d] end http (VAST) : Error (%d)\n", network.providerId, error);

                                        if (callback != null) {
                                            try {
                                                JSONObject params = new JSONObject();
                                                params.put("result", wrapValue("FAIL"));
                                                params.put("error", wrapValue(String.valueOf(error)));
                                                if (ext != null)
                                                    params.put("ext", ext);

                                                dispatchAction(callback, params);
                                            } catch (Exception e) {
                                                Logger.exception(e);
                                            }
                                        }
                                        release();
                                    }
                                });
                            }
                            else if (method.equals("POST")) {
                                // For unsupported methods or types the script's callback is not
                                // invoked; the invocation simply ends with release().
                                Logger.warn("Provider [%d] failed to handle vast callback: Not implemented (%s)", network.providerId, method);
                                release();
                            }
                            else {
                                Logger.warn("Provider [%d] failed to handle vast callback: Unknown http method %s", network.providerId, method);
                                release();
                            }
                        }
                        else {
                            Logger.warn("Provider [%d] failed to handle action: %s", network.providerId, action);
                            release();
                        }
                    }
                    else {
                        release();
                    }

                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        });
    }

    // Request to fetch ads from a given program
    public synchronized void requestAdUnits() {
        if (stopped || scriptEngine == null)
            return;

        // ADLIST networks call getAdListTag with no params on every request; ADTAG networks call
        // getAdUnits with the full context only once per instance.
        if (network.type.equals("ADLIST")) {
            dispatchAction("getAdListTag", (JSONObject)null);
        }
        else if (network.type.equals("ADTAG")){
            if (!tagRequested) {
                try {
                    JSONObject params = new JSONObject();
                    // segments is first put as the raw array and then replaced below by {items:
                    // segments}; units are wrapped the same way as {items: [unit json, ...]}.
                    params.put("app", appInfo);
                    params.put("segments", segments);
                    params.put("provider", network.props);

                    JSONObject properties = new JSONObject();
                    properties.put("items", segments);
                    params.put("segments", properties);

                    JSONArray units2 = new JSONArray();
                    for (UnitConfig unit : units) {
                        units2.put(unit.json);
                    }
                    properties = new JSONObject();
                    properties.put("items", units2);
                    params.put("units", properties);

                    // placement_groups maps each session placement's name to its value rendered as
                    // a string.
                    AdConfig sessionInfo = host.getSessionInfo();
                    JSONObject placement_groups = new JSONObject();
                    for (Placement placement : sessionInfo.getPlacements()) {
                        placement_groups.put(placement.getName(), placement.getValue().toString());
                    }
                    params.put("placement_groups", placement_groups);

                    dispatchAction("getAdUnits", params);

                    // Set only after dispatch, so if building the params throws, a later
                    // requestAdUnits tries again.
                    tagRequested = true;
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        }
    }

    // Ask the script to resolve a unit
    public synchronized void resolveUnit(AdRepository.ProviderUnit unit) {
        // Requires start() to have run; ADLIST networks never resolve units one by one.
        if (stopped || !started || network.type.equals("ADLIST"))
            return;

        try {
            JSONObject params = new JSONObject();

            JSONObject unitObj = new JSONObject();
            // Copies the unit's fields into a plain JSON object, with its placement groups as an
            // array, because the script only receives JSON.
            unitObj.put("unit_id", unit.unitId);
            unitObj.put("provider_id", unit.providerId);
            unitObj.put("weight", unit.weight);
            unitObj.put("pkey", unit.pkey);
            unitObj.put("props", unit.props);

            JSONArray pg = new JSONArray();
            for (String placement_group : unit.placementGroups) {
                pg.put(placement_group);
            }
            unitObj.put("placement_groups", pg);

            params.put("unit", unitObj);

            dispatchAction("resolveUnit", params);

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void upgradeScript(final int times) {
        if (stopped)
            return;

        // Stop retry more than 3 times
        if (times > 3) {
            Logger.warn("Disable ad network [%d] for this session : too many retries", network.providerId);
            return;
        }

        Logger.warn("Start upgrading ad network [%d] ...", network.providerId);

        host.httpClient.get(network.url, "", new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (stopped)
                    return;

                Logger.warn("End upgrading ad network [%d] : Success", network.providerId);
                // Persists the script and then the config's updatedTime, so isUpdateNeeded() is
                // false next time and the cached file is used.
                FileUtil.writeText(scriptPath, response.toString());
                putStoredValue("updated_time", String.valueOf(network.updatedTime));

                loadScript();
            }

            @Override
            public void onError(int error) {
                if (stopped)
                    return;

                Logger.warn("End upgrading ad network [%d] : error(%d)", network.providerId, error);

                // Each retry goes through runDelayed instead of running at once; a stop() during
                // the wait is caught by the stopped check at the top.
                host.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        upgradeScript(times + 1);
                    }
                }, (times + 1) * 5 * 1000);
            }
        });
    }

    private JSONArray buildCampaignStatus() {
        JSONArray campaignStatuses = new JSONArray();

        try {
            List<AdRepository.AdSummary> summaries = host.getAdSummaries(network.providerId);

            // Each summary becomes {ad_id, creative_id, status}, taken from providerId, priority
            // and state; an exception mid-loop returns the entries built so far.
            for (AdRepository.AdSummary summary : summaries) {
                JSONObject campaignStatus = new JSONObject();
                campaignStatus.put("ad_id", summary.providerId);
                campaignStatus.put("creative_id", summary.priority);
                campaignStatus.put("status", summary.state);
                campaignStatuses.put(campaignStatus);
            }

        } catch (Exception e) {
            Logger.exception(e);
        }

        return campaignStatuses;
    }

    @Override
    public JSONObject call(String method, JSONObject params) {
        JSONObject output = new JSONObject();
        try {
            // An unknown name returns an empty object with no value key.
            if (!functionIds.containsKey(method)) {
                Logger.warn("Unknown function invokation [%s]", method);
                return output;
            }

            switch(functionIds.get(method)) {
                case 0: { // emit
                    // Forwards the script's params unchanged to the host as an event of this
                    // provider; the output stays empty.
                    this.host.onNetworkEvent(network.providerId, params);
                    break;
                }
                case 1: { // getAppProperty
                    String val = null;
                    String key = params.optString("key");
                    if (key != null) {
                        // A key like name:N reads the N-th (1-based) element of appInfo's array
                        // name, so "tags:2" reads index 1. A missing array or an index past the
                        // end gives "", and a non-numeric N throws, leaving the output without a
                        // value.
                        if (key.contains(":")) {
                            String[] token = key.split(":");
                            int index = Integer.parseInt(token[1]) - 1;
                            JSONArray array = appInfo.optJSONArray(token[0]);
                            if (array != null && array.length() > index)
                                val = array.optString(index, "");
                        }
                        else {
                            // A plain key reads appInfo's string directly, or "" when absent.
                            val = appInfo.optString(params.optString("key", ""), "");
                        }
                    }
                    output.put("value", val == null ? "" : val);
                    break;
                }
                case 2: //getSDKProperty
                    output.put("value", host.getConfig().getMacro(params.optString("key", "")));
                    break;
                case 3: //getProviderProperty
                    output.put("value", network.props.optString(params.optString("key", ""), ""));
                    break;
                case 4: //getValue
                    output.put("value", getStoredValue(params.optString("key", ""), ""));
                    break;
                case 5: //setValue
                    // Both key and value must be present; the value is stored per provider through
                    // the host's impression store, and the output stays empty.
                    if (params.has("key") && params.has("value"))
                        putStoredValue(params.getString("key"), params.getString("value"));
                    break;
                case 6: //md5
                    if (params.has("key"))
                        output.put("value", StringUtil.md5(params.getString("key")));
                    break;
                case 7: //getCampaignStatus
                    output.put("value", buildCampaignStatus());
                    break;
                case 8: //random
                    // A double in the range [0, 1).
                    output.put("value", Math.random());
                    break;
                case 9: //getSDKConfig
                    output.put("value", host.getTargeting().toJson());
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            Logger.exception(e);
        }

        return output;
    }

    // Initialize the script
    private void initScript(JSONObject script) {
        try {
            // The engine gets this object as its host before loading, so the script's calls come
            // back to call().
            scriptEngine = new ScriptEngine();
            scriptEngine.setHost(this);
            scriptEngine.load(script);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    // Reads a stored value of this network
    private String getStoredValue(String key, String defValue) {
        // After stop has cleared host, reads return the default and writes are dropped.
        return (host != null ? host.impressionStore.getPreference(network.providerId, key, defValue) : defValue);
    }

    // Stores a value for this network
    private void putStoredValue(String key, String value) {
        if (host != null)
            host.impressionStore.putPreference(network.providerId, key, value);
    }

    // Check if the program needed to download again
    private boolean isUpdateNeeded() {
        // A missing stored time reads as -1, so any configured updatedTime of 0 or more triggers a
        // download; e.g. stored 100 and config 120 means an update is needed.
        long storedTime = Long.parseLong(getStoredValue("updated_time", "-1"));
        long configTime = network.updatedTime;

        return (storedTime < configTime);
    }
}
