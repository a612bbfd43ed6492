/*
 * Drives the session lifecycle from dispatched messages. Session start reports the open, arms the
 * repeating alarm, registers triggers and syncs with the server. Session end reports the duration,
 * flushes the cache and clears the tags. A background fetch may report device status and sync
 * again. Syncing launches up to three asynchronous requests, for geo info, tag segments and
 * audience tags. Each callback writes its result to the shared settings object.
 */
package com.elderix.sdk.dispatch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.elderix.sdk.config2.AdInfo;
import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.download.HttpClient;
import com.elderix.sdk.engine.EventDispatcher;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.log.ConfigUtils;
import com.elderix.sdk.log.DeviceInfo;
import com.elderix.sdk.log.DeviceInfo2;
import com.elderix.sdk.log.DeviceUtils;
import com.elderix.sdk.log.GeoUrlBuilder;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.StorageUtils;
import com.elderix.sdk.ratio.ActionParams;
import com.torrobex.sdk.ScheduleReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionHandler implements SdkManager2.MessageTarget {
    private SdkManager2 controller = null;
    /**
     * Each flag is set before its request is issued and cleared on every callback path, so it
     * stays true only while that request is outstanding. A second sync in that window skips the
     * duplicate request.
     */
    private boolean audienceTagUpdating = false;
    private boolean tagSegUpdating = false;
    private boolean geoUpdating = false;

    public SessionHandler(SdkManager2 controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            Bundle bundle = msg.getData();
            // As in CacheHandler, the int is an EventType ordinal. A bad value throws and is
            // logged by the catch blocks.
            EventDispatcher.EventType type = EventDispatcher.EventType.values()[bundle.getInt("type")];
            switch(type) {

            case SESSION_START: {
                this.startSession(bundle);
                break;
            }

            case SESSION_END: {
                this.endSession(bundle);
                break;
            }

            case TASK_BACKGROUND_FETCH: {
                this.handleBackgroundFetch(bundle);
                break;
            }
            }
        } catch (Exception e) {
            Logger.exception(e);
        } catch (Error e) {
            Logger.exception(e);
        }
    }

    private void startSession(Bundle bundle) {
        // Mode 1 is set on open; endSession sets mode 2.
        controller.setMode(1);
        controller.getNetwork().reportOpen(DeviceUtils.getConnectionInfo(this.controller.getContext()), DeviceInfo.getCurrent());
        this.scheduleAlarm();
        this.controller.registerTriggers();
        this.syncWithServer();

        // The trace is sent only in debug builds and only when an ad session exists.
        if (SdkConfig.DEBUG && this.controller.getAdSession() != null) {
            this.controller.getAdSession().sendTrace("Session open: Core verion[" + DeviceInfo2.getCoreVersion() + "]");
        }
    }

    private void endSession(Bundle bundle) throws IOException {
        this.controller.setMode(2);
        this.controller.getNetwork().reportClose(bundle.getInt("duration"));
        this.controller.getCache().flush();
        // After this, any non-empty placement list that CacheHandler resolves differs in length
        // from the empty array, so it always replaces the tags and reschedules.
        this.controller.setTags(new String[0]);
        this.controller.getProfileCache().reschedule();
    }

    private void handleBackgroundFetch(final Bundle bundle) {
        // Acts only when the controller reports isModeTwo and both a serving config and ad info
        // exist. Trackers and triggers are set up again before any report.
        if (controller.isModeTwo()) {
            controller.getTrackerFactory().onInit(controller);
            controller.registerTriggers();
            final ActionParams actionParams = controller.getSettings();
            if (actionParams.getServingConfig() != null) {
                final AdInfo ad = actionParams.getAdInfo();
                if (ad != null) {
                    // Status is reported only when the network exists and the ad info enables
                    // status reports.
                    if (controller.getNetwork() != null && ad != null && ad.isStatusReportEnabled()) {
                        long size = StorageUtils.getAvailableBytes(StorageUtils.getStorage(controller.getContext()).getPath());

                        // free storage in MB, -1 when unknown
                        int freeStorage = -1;

                        // A result of -1 means the size is unknown and is passed on as -1.
                        // Otherwise bytes become whole megabytes, for example 5,368,709,120 / 1024
                        // / 1024 = 5120.
                        if (size != -1) {
                            size = size / 1024L / 1024L;
                            freeStorage = (int) size;
                        }

                        final DeviceUtils.DeviceInfoResult result = DeviceUtils.getDeviceStatus(controller.getContext());
                        controller.getNetwork().reportBatteryStatus(result.state.toString(), result.value, freeStorage);
                    }
                    // Whether to sync is decided by ConfigUtils from the geo state, the controller
                    // and the ad info.
                    if (!ConfigUtils.shouldSkipSync(controller.getGeoState(), controller, ad)) {
                        this.syncWithServer();
                    }
                }
            }
        }
    }

    private void syncWithServer() {
        final ActionParams actionParams = controller.getSettings();
        // Requests run only when geo checking is off or geo is disabled, and serving is not
        // suspended. In any other case the session is reset instead. Tasks are paused before the
        // three requests start.
        if ((!SdkConfig.GEO_CHECK || !actionParams.isGeoEnabled()) && !actionParams.isSuspended()) {
            controller.pauseTasks();
            this.updateGeoInfo();
            this.updateTagSegments(controller.getExecutorHelper());
            this.updateAudienceTags(controller.getExecutorHelper());
            return;
        }
        controller.resetSession();
    }

    /**
     * Posts the device id and the two hashes, then replaces the audience tags with the non-empty
     * strings from the response's "tags" array.
     */
    private void updateAudienceTags(final HttpClient httpClient) {
        final ActionParams actionParams = controller.getSettings();
        if (!this.audienceTagUpdating && actionParams.isAudienceTargetingEnabled()) {
            this.audienceTagUpdating = true;
            final JSONObject jsonObject = new JSONObject();
            try {
                final String b = actionParams.getIdfaMd5();
                final String d = actionParams.getAndroidIdMd5();
                jsonObject.put("device_id", actionParams.getDeviceId());
                // Missing hashes are sent as empty strings, so both keys are always present in the
                // body.
                jsonObject.put("idfa_md5", (b == null) ? "" : b);
                jsonObject.put("android_id_md5", (d == null) ? "" : d);
                httpClient.post(actionParams.getServingConfig().getAudienceTagUrl(), jsonObject, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        try {
                            final List<String> list = new ArrayList<String>();
                            // A null response or a missing "tags" array stores an empty list.
                            // Elements that cannot be read as strings are logged and skipped.
                            if (jsonObject != null) {
                                final JSONArray optJSONArray = jsonObject.optJSONArray("tags");
                                if (optJSONArray != null) {
                                    for (int i = 0; i < optJSONArray.length(); ++i) {
                                        try {
                                            final String string = optJSONArray.getString(i);
                                            if (string.length() > 0) {
                                                list.add(string);
                                            }
                                        } catch (JSONException ex) {
                                            Logger.exception(ex);
                                        }
                                    }
                                }
                            }
                            actionParams.setAudienceTags(list);
                        } catch (Exception ex2) {
                            Logger.exception(ex2);
                        } finally {
                            SessionHandler.this.audienceTagUpdating = false;
                        }
                    }

                    @Override
                    public void onError(final int n) {
                        if (SdkConfig.DEBUG) {
                            Logger.warn("Failed to update audience tag: %d", n);
                        }
                        SessionHandler.this.audienceTagUpdating = false;
                    }
                });
            } catch (Exception ex) {
                Logger.exception(ex);
                this.audienceTagUpdating = false;
            }
        }
    }

    private void updateTagSegments(final HttpClient httpClient) {
        final ActionParams actionParams = controller.getSettings();
        if (!this.tagSegUpdating && actionParams.isTagSegmentEnabled()) {
            this.tagSegUpdating = true;
            // Passes null as the second argument. Parsing of the response is left to the settings
            // object's updateTagSegments.
            httpClient.request(actionParams.getServingConfig().getTagSegmentUrl(), (String) null, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(final JSONObject jsonObject) {
                    try {
                        actionParams.updateTagSegments(jsonObject);
                    } catch (Exception ex) {
                        Logger.exception(ex);
                    } finally {
                        SessionHandler.this.tagSegUpdating = false;
                    }
                }

                @Override
                public void onError(final int n) {
                    if (SdkConfig.DEBUG) {
                        Logger.warn("Failed to update tag segging: %d", n);
                    }
                    SessionHandler.this.tagSegUpdating = false;
                }
            });
        }
    }

    private void updateGeoInfo() {
        final ActionParams actionParams = controller.getSettings();
        if (!this.geoUpdating && actionParams.isGeoEnabled()) {
            final String buildGeoUrl = GeoUrlBuilder.buildGeoUrl(controller, actionParams);
            // A null URL skips the request without setting the flag, so a later sync can try
            // again.
            if (buildGeoUrl != null) {
                this.geoUpdating = true;
                controller.getExecutorHelper().request(buildGeoUrl, (String) null, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        try {
                            actionParams.updateGeoInfo(jsonObject);
                        } catch (Exception ex) {
                            Logger.exception(ex);
                        } finally {
                            SessionHandler.this.geoUpdating = false;
                        }
                    }

                    @Override
                    public void onError(final int n) {
                        if (SdkConfig.DEBUG) {
                            Logger.warn("Failed to update geo info : %d", n);
                        }
                        SessionHandler.this.geoUpdating = false;
                    }
                });
            }
        }
    }

    /**
     * Does nothing unless the serving config exists and has a schedule.
     */
    public void scheduleAlarm() {
        final ActionParams actionParams = controller.getSettings();
        if (actionParams.getServingConfig() != null && actionParams.getServingConfig().getSchedule() != null) {
            final long c = actionParams.getServingConfig().getSchedule().getInterval();
            final Intent intent = new Intent(controller.getContext(), ScheduleReceiver.class);
            // The same context, intent, request code 0 and flags 0 yield a matching PendingIntent
            // each time. That lets cancel remove an alarm this method set earlier before it is
            // armed again.
            final PendingIntent broadcast = PendingIntent.getBroadcast(controller.getContext(), 0, intent, 0);
            final AlarmManager alarmManager = (AlarmManager) controller.getContext().getSystemService("alarm");
            alarmManager.cancel(broadcast);
            // Type 0 is AlarmManager.RTC_WAKEUP. The first broadcast is due now, and setRepeating
            // reads the interval in milliseconds.
            alarmManager.setRepeating(0, Calendar.getInstance().getTimeInMillis(), c, broadcast);
        }
    }
}
