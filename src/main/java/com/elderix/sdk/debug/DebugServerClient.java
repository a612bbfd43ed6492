/*
 * Keeps a WebSocket link to a debug server and answers its commands with JSON views of the SDK's
 * ad state, storage and configuration. connect picks a server URL and opens the socket on a single
 * worker thread. onConnectResult stores the socket, registers this object as message and pong
 * listener, and queues a login message. Each outgoing message is queued on that worker, where
 * isConnected first blocks while a connection attempt is pending and then drops the message if no
 * socket is stored. onMessage sends incoming text to a reply builder by command name, answers
 * pings with a pong, or starts an HTTP snapshot upload.
 */
package com.elderix.sdk.debug;

import android.content.Context;
import android.util.SparseArray;

import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.config2.SdkConfig2;
import com.elderix.sdk.database.RepoDatabase;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.log.DeviceInfo;
import com.elderix.sdk.log.DeviceInfo2;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.RetryingHttpClient;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.RequestHistory;
import com.elderix.sdk.ratio.ActionParams;

import java.io.File;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DebugServerClient implements DebugEventSender, DebugWebSocket.MessageListener, DebugWebSocket.PongListener, DebugWebSocket.ConnectListener {
    /**
     * Set while a connection attempt is in flight and cleared in onConnectResult. It is read and
     * written only under lock, so isConnected can tell when it must wait.
     */
    private boolean connecting = false;
    /**
     * Null until a connection succeeds, and null again after disconnect. Every send path checks it
     * through isConnected before use.
     */
    private DebugWebSocket socket = null;
    /**
     * Single thread, so queued messages go out in submission order and only one connection attempt
     * or send runs at a time.
     */
    private ExecutorService executor = null;
    private Context context = null;
    private ActionParams adStore = null;
    private SdkManager2 sessionState = null;
    private String deviceId = null;
    private String serverUrl = null;
    /**
     * Monitor guarding connecting. isConnected waits on it and onConnectResult wakes all waiters
     * once an attempt has finished.
     */
    private Object lock = null;

    public DebugServerClient(Context context, ActionParams adStore, SdkManager2 state) {
        this.context = context;
        this.adStore = adStore;
        this.sessionState = state;
        // Captured once, so every message carries the identifier the store held when this client
        // was built.
        this.deviceId = adStore.getDeviceId();
        this.lock = new Object();
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * A URL from the store takes precedence over the configured debug server. For example, with no
     * store URL and a config naming a server, the config value is used. If neither is present,
     * serverUrl keeps any value from an earlier call, and on a first call it stays null so nothing
     * is attempted.
     */
    public void connect() {
        String customServerUrl = this.adStore.getServerUrl();
        SdkConfig2 sdkConfig = this.adStore.getSdkConfig();

        if (customServerUrl != null) {
            this.serverUrl = customServerUrl;
        }
        else if (sdkConfig != null && sdkConfig.getDebugServer() != null) {
            this.serverUrl = sdkConfig.getDebugServer();
        }

        if (this.serverUrl != null) {
            // The attempt runs on the worker, so the caller never blocks. The isConnected check
            // inside waits out any pending attempt and skips a new one when a socket is already
            // stored.
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // check connection
                    if (!isConnected()) {
                        synchronized (lock) {
                            // Raised before the socket object is created, so any task queued
                            // behind this one blocks in isConnected until onConnectResult reports
                            // the outcome.
                            connecting = true;

                            if (SdkConfig.debugEnabled) {
                                Logger.warn(String.format("Connecting to debug server [%s][protocol = %s]", serverUrl, "torrobex"));
                            }
                            // the socket is stored once the connect callback reports success
                            new DebugWebSocket(serverUrl, "torrobex", DebugServerClient.this);
                        }
                    }
                }
            });
        }
    }

    public void disconnect() {
        if (this.socket != null) {
            this.socket.close();
            this.socket = null;
        }
    }

    /**
     * Called with the outcome of the DebugWebSocket created in connect. Either way connecting is
     * cleared and waiters are woken. On failure the stored socket is left untouched, so waiters on
     * a fresh client see no socket and drop their messages.
     */
    @Override
    public void onConnectResult(Exception exception, DebugWebSocket socket) {
        synchronized (lock) {
            connecting = false;

            if (exception != null) {
                // notify connection fail
                Logger.exception(exception);
                lock.notifyAll();
            }
            else {
                if (SdkConfig.debugEnabled) {
                    Logger.warn("Debug server connected");
                }
                // The socket is stored and its listeners are set while the lock is still held,
                // before any waiter is woken to use it.
                this.socket = socket;
                this.socket.setPongListener(this);
                this.socket.setMessageListener(this);

                // notify connection success
                lock.notifyAll();

                // Only queues the login. It runs on the worker after any task that was blocked
                // waiting for this result.
                sendLoginMessage();
            }
        }
    }

    /**
     * Blocks the calling thread, normally the worker, while an attempt is pending, then reports
     * whether a socket is stored. An interrupted or otherwise failed wait is swallowed and yields
     * false, so the caller skips its message.
     */
    private boolean isConnected() {
        boolean connected = false;
        try {
            synchronized (lock) {
                if (connecting == true) {
                    // Woken by the notifyAll in onConnectResult, which clears connecting first.
                    lock.wait();
                }
            }
            connected = (this.socket != null);
        }
        catch (Exception e) {
        }

        return connected;
    }

    /**
     * Announces the device right after connecting: its identifier, display level, dpi and size,
     * geo ids, carrier, model and manufacturer. It also sends the storage limit next to the sizes
     * of the asset and creative directories.
     */
    private void sendLoginMessage() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    try {
                        StorageUtils storage = StorageUtils.getInstance(context);

                        JSONObject root = new JSONObject();
                        root.put("device_id", deviceId);
                        root.put("type", "login");
                        root.put("ot", 0);
                        root.put("level", DeviceInfo.getLevel());
                        root.put("dpi", DeviceInfo.getDpi());
                        root.put("geo_id", adStore.getGeoId());
                        root.put("geo_group_id", adStore.getGeoGroupId());
                        root.put("screen_width", DeviceInfo.getScreenWidth());
                        root.put("screen_height", DeviceInfo.getScreenHeight());
                        root.put("cr", DeviceInfo2.getCarrier(context));
                        root.put("dm", DeviceInfo2.getDeviceModel());
                        root.put("mf", DeviceInfo2.getManufacturer());

                        // storage
                        root.put("max_storage", storage.getMaxStorage());
                        root.put("asset_storage", StorageUtils.getDirectorySize(StorageUtils.getInstance(context).getAssetDir()));
                        root.put("creative_storage", StorageUtils.getDirectorySize(StorageUtils.getInstance(context).getCreativeDir()));

                        // Any failure while gathering or sending is logged only when debug logging
                        // is on, and the login is not retried.
                        socket.send(root.toString());
                    }
                    catch (Exception e) {
                        if (SdkConfig.debugEnabled) {
                            Logger.exception(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Queues a free-text trace line. Unlike in sendEvent, the payload and its time are built on
     * the worker when the task runs, which may be after a wait for the connection.
     */
    public void sendTrace(final String message) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    try {
                        JSONObject root = new JSONObject();
                        root.put("device_id", deviceId);
                        root.put("type", "trace");
                        root.put("message", message);
                        root.put("time", System.currentTimeMillis());

                        socket.send(root.toString());
                    } catch (Exception e) {
                        if (SdkConfig.debugEnabled) {
                            Logger.exception(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Queues an event from any DebugEventSender caller for delivery over the socket.
     */
    @Override
    public void sendEvent(final JSONObject event) {
        this.executor.execute(new Runnable() {
            private String message = null;

            {
                // The instance initializer runs on the caller's thread when the Runnable is
                // created. So the event is serialized and stamped with the submission time before
                // it is queued, and later changes to the JSONObject do not reach the message.
                try {
                    JSONObject root = new JSONObject();
                    root.put("device_id", deviceId);
                    root.put("type", "event");
                    root.put("message", event.toString());
                    root.put("time", System.currentTimeMillis());

                    this.message = root.toString();
                } catch (Exception e) {
                    if (SdkConfig.debugEnabled) {
                        Logger.exception(e);
                    }
                }
            }

            @Override
            public void run() {
                // A null message means building failed in the initializer, and nothing is sent.
                if (isConnected() && this.message != null) {
                    try {
                        socket.send(this.message);
                    } catch (Exception e) {
                        if (SdkConfig.debugEnabled) {
                            Logger.exception(e);
                        }
                    }
                }
            }

        });
    }

    /**
     * Answers the database command with four arrays from the ad config: cached responses, daily
     * unit counters, campaign states and frequency caps. Like the other replies, it uses uid
     * rather than device_id and echoes the command and the request id under replyTo so the server
     * can match the answer.
     */
    private void sendDatabaseReply(final String command, final String messageId) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    try {
                        JSONObject root = new JSONObject();
                        root.put("uid", deviceId);
                        root.put("type", "client-reply");
                        root.put("command", command);
                        root.put("replyTo", messageId);

                        JSONObject msg = new JSONObject();

                        // add responses
                        JSONArray array = new JSONArray();
                        // Each cached entry maps a response id to raw JSON text.
                        SparseArray<String> responses = sessionState.getAdConfig().getCachedProfiles();
                        for (int i = 0; i < responses.size(); ++i) {
                            JSONObject member = new JSONObject();
                            member.put("resp_id", responses.keyAt(i));

                            // A value that fails to parse or to convert into a Campaign is logged
                            // and left out of resps, and the loop moves on to the next id.
                            try {
                                JSONObject response = new JSONObject(responses.valueAt(i));
                                // The parsed campaign serves to supply the campaign id placed next
                                // to the raw response.
                                Campaign campaign = Campaign.fromJson(response);
                                campaign.setResponseId(responses.keyAt(i));

                                member.put("resp", response);
                                member.put("campaign_id", campaign.getCampaignId());
                                array.put(member);
                            }
                            catch (Exception e) {
                                Logger.exception(e);
                            }
                        }
                        msg.put("resps", array);

                        // add unit-stats
                        array = new JSONArray();
                        List<RepoDatabase.AdUnitStatRow> unitStats = sessionState.getAdConfig().getDailyCounts();
                        for (RepoDatabase.AdUnitStatRow unitStat : unitStats) {
                            JSONObject unitStatJson = new JSONObject();
                            unitStatJson.put("unit_id", unitStat.id);
                            unitStatJson.put("date", unitStat.date);
                            unitStatJson.put("request", unitStat.request);
                            unitStatJson.put("response", unitStat.response);
                            array.put(unitStatJson);
                        }
                        msg.put("unitStats", array);

                        // add campaign-statuses
                        array = new JSONArray();
                        List<RepoDatabase.CampaignRow> campaigns = sessionState.getAdConfig().getCampaignStatuses();
                        for (RepoDatabase.CampaignRow campaign : campaigns) {
                            JSONObject campaignJson = new JSONObject();
                            campaignJson.put("campaign_id", campaign.campaignId);
                            campaignJson.put("status", campaign.status);
                            campaignJson.put("reused", campaign.reused);
                            campaignJson.put("total_file_size", campaign.totalFileSize);
                            campaignJson.put("last_view", campaign.lastView);
                            campaignJson.put("total_impression", campaign.totalImpression);
                            campaignJson.put("total_click", campaign.totalClick);
                            campaignJson.put("allowed_impression", campaign.allowedImpression);
                            array.put(campaignJson);
                        }
                        // Campaign rows go out under the key states.
                        msg.put("states", array);

                        // add freq-caps
                        array = new JSONArray();
                        List<RepoDatabase.FreqCapRow> freqCaps = sessionState.getAdConfig().getFreqStates();
                        for (RepoDatabase.FreqCapRow freqCap : freqCaps) {
                            JSONObject freqCapJson = new JSONObject();
                            freqCapJson.put("campaign_id", freqCap.campaignId);
                            freqCapJson.put("first_view", freqCap.firstView);
                            freqCapJson.put("impressions", freqCap.impressions);
                            freqCapJson.put("sliding_window", freqCap.slidingWindow);
                            array.put(freqCapJson);
                        }
                        msg.put("freqCaps", array);

                        // -- add to message field
                        root.put("message", msg);
                        socket.send(root.toString());
                    } catch (Exception e) {
                        if (SdkConfig.debugEnabled) {
                            Logger.exception(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Answers the storage command with the name, size and last-modified time of each entry in the
     * creative directory. The array stays empty when storage is not mounted or the directory is
     * missing.
     */
    private void sendStorageReply(final String command, final String messageId) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    try {
                        JSONObject root = new JSONObject();
                        root.put("uid", deviceId);
                        root.put("type", "client-reply");
                        root.put("command", command);
                        root.put("replyTo", messageId);

                        JSONArray array = new JSONArray();
                        if (StorageUtils.isStorageMounted()) {
                            File directory = new File(StorageUtils.getInstance(context).getCreativeDir());
                            if (directory.exists()) {
                                File[] files = directory.listFiles();
                                for (File file : files) {
                                    JSONObject member = new JSONObject();
                                    member.put("name", file.getName());
                                    member.put("size", file.length());
                                    member.put("updated_time", file.lastModified());

                                    array.put(member);
                                }
                            }
                        }

                        root.put("message", array);
                        socket.send(root.toString());
                    } catch (Exception e) {
                        if (SdkConfig.debugEnabled) {
                            Logger.exception(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Answers request_history with the stored history and the per-key pending counts from the
     * session. Either part is sent as an empty object when its source is null.
     */
    private void sendRequestHistoryReply(final String command, final String messageId) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    try {
                        JSONObject root = new JSONObject();
                        root.put("uid", deviceId);
                        root.put("type", "client-reply");
                        root.put("command", command);
                        root.put("replyTo", messageId);

                        JSONObject member = new JSONObject();
                        RequestHistory history = adStore.getRequestHistory();
                        if (history != null) {
                            member.put("stored", RequestHistory.toJson(history));
                        }
                        else {
                            member.put("stored", new JSONObject());
                        }

                        // Counts are copied key by key, so a map holding a=2 becomes {"a":2} under
                        // pending.
                        Map<String, Integer> reqCountMap = sessionState.getCounts();
                        if (reqCountMap != null) {
                            JSONObject mappings = new JSONObject();
                            Iterator<String> it = reqCountMap.keySet().iterator();

                            while (it.hasNext()) {
                                String key = it.next();
                                mappings.put(key, reqCountMap.get(key));
                            }

                            member.put("pending", mappings);
                        }
                        else {
                            member.put("pending", new JSONObject());
                        }

                        root.put("message", member);
                        socket.send(root.toString());
                    } catch (Exception e) {
                        if (SdkConfig.debugEnabled) {
                            Logger.exception(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Answers configuration with the stored .serving_cfg and .ph_cfg documents, the ad source JSON
     * and every ad list keyed by its numeric id as a string. The first three appear only when
     * non-null. If any of them is not valid JSON, the constructor throws, the whole reply is
     * abandoned and nothing is sent.
     */
    private void sendConfigurationReply(final String command, final String messageId) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    try {
                        JSONObject root = new JSONObject();
                        root.put("uid", deviceId);
                        root.put("type", "client-reply");
                        root.put("command", command);
                        root.put("replyTo", messageId);

                        JSONObject member = new JSONObject();
                        String servingCfg = adStore.getConfig(".serving_cfg");
                        String phCfg = adStore.getConfig(".ph_cfg");
                        String adSource = sessionState.getAdConfig().getAdSourceJson();

                        if (servingCfg != null) member.put("serving_cfg", new JSONObject(servingCfg));
                        if (phCfg != null) member.put("ph_cfg", new JSONObject(phCfg));
                        if (adSource != null) member.put("ad_source", new JSONObject(adSource));

                        SparseArray<JSONObject> adLists = sessionState.getAdConfig().getAdListJsons();
                        JSONObject adListsJson = new JSONObject();
                        // An ad list whose put fails is skipped silently instead of abandoning the
                        // reply.
                        for (int i = 0; i < adLists.size(); ++i) {
                            try {
                                adListsJson.put(String.valueOf(adLists.keyAt(i)), adLists.valueAt(i));
                            } catch (Exception e) {
                            }
                        }

                        member.put("ad_lists", adListsJson);

                        root.put("message", member);
                        socket.send(root.toString());
                    } catch (Exception e) {
                        if (SdkConfig.debugEnabled) {
                            Logger.exception(e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts a full state snapshot over HTTP to the decoded address rather than over the socket.
     * Nothing is queued when the address or the session state is null, and the task still needs a
     * live debug socket before it proceeds.
     */
    private void uploadSnapshot(final String encodedAddress) {
        if (encodedAddress != null && this.sessionState != null) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (isConnected()) {
                        try {
                            ActionParams params = sessionState.getSettings();

                            if (params != null) {
                                RetryingHttpClient httpClient = new RetryingHttpClient(SdkConfig.debugEnabled);

                                // The address arrives URL-encoded and is decoded as UTF-8 before
                                // use.
                                String trackingUrl = URLDecoder.decode(encodedAddress, "utf-8");

                                // prepare ad list
                                SparseArray<JSONObject> adLists = sessionState.getAdConfig().getAdListJsons();
                                JSONObject adListsJson = new JSONObject();
                                for (int i = 0; i < adLists.size(); ++i) {
                                    try {
                                        adListsJson.put(String.valueOf(adLists.keyAt(i)), adLists.valueAt(i));
                                    } catch (Exception e) {
                                    }
                                }

                                JSONObject snapshot = DeviceInfo2.buildSnapshot(
                                        sessionState.getContext(),
                                        params.getDeviceId(),
                                        params.getRegionId(),
                                        sessionState.getAdConfig().getDailyCounts(),
                                        sessionState.getAdConfig().getCampaignStatuses(),
                                        sessionState.getAdConfig().getFreqStates(),
                                        params.getAppId(),
                                        params.getRequestHistory(),
                                        sessionState.getCounts(),
                                        params.getConfig(".serving_cfg"),
                                        params.getConfig(".ph_cfg"),
                                        adListsJson.toString(),
                                        sessionState.getAdConfig().getAdSourceJson()
                                );

                                // The request body wraps the snapshot under a single snapshot key.
                                JSONObject reportJson = new JSONObject();
                                reportJson.put("snapshot", snapshot);

                                // Both callbacks are empty, so the HTTP outcome is neither logged
                                // nor acted on.
                                httpClient.post(trackingUrl, reportJson, new RetryingHttpClient.ResponseCallback() {
                                    @Override
                                    public void onResponse(int statusCode, String body) {

                                    }

                                    @Override
                                    public void onError(int statusCode, String body, Exception e) {

                                    }
                                });
                            }
                        } catch (Exception e) {
                            if (SdkConfig.debugEnabled) {
                                Logger.exception(e);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles text arriving on the socket. Any message containing the substring snapshot,
     * anywhere, starts an upload to a fixed URL-encoded address and is not parsed further. Other
     * messages must be JSON with a type field.
     */
    @Override
    public void onMessage(final String message) {
        try {
             Logger.warn("String available : %s", message);

            // check if a snapshot is requested
            if (message.indexOf("snapshot") != -1) {
                this.uploadSnapshot("http%3A%2F%2Fdebug-server.example%2Fapi%2F1%2FSnapshots");
            }
            else {
                final JSONObject root = new JSONObject(message);
                // getString throws when a key is missing, and the outer catch logs that only in
                // debug mode.
                final String type = root.getString("type");

                // A command carries its name in message and the request id in replyTo. Each reply
                // builder only queues work on the worker, so this method returns without waiting.
                // cleanup is accepted and does nothing, and unknown names are ignored.
                if (type.equals("command")) {
                    final String reply = root.getString("message");
                    final String messageId = root.getString("replyTo");

                    if (reply.equals("database")) {
                        this.sendDatabaseReply(reply, messageId);
                    } else if (reply.equals("storage")) {
                        this.sendStorageReply(reply, messageId);
                    } else if (reply.equals("request_history")) {
                        this.sendRequestHistoryReply(reply, messageId);
                    } else if (reply.equals("configuration")) {
                        this.sendConfigurationReply(reply, messageId);
                    } else if (reply.equals("cleanup")) {
                    }
                } else if (type.equals("ping")) {
                    // Pings are answered at once on the calling thread rather than through the
                    // worker queue, so a pong is never delayed behind queued replies.
                    try {
                        JSONObject pong = new JSONObject();
                        pong.put("type", "pong");
                        socket.send(pong.toString());
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                }
            }
        } catch (Exception e) {
            if (SdkConfig.debugEnabled) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Pong messages are only logged, and only when debug logging is on.
     */
    @Override
    public void onPong(final String message) {
        if (SdkConfig.debugEnabled) {
            Logger.warn("Receive pong message : " + message);
        }
    }
}
