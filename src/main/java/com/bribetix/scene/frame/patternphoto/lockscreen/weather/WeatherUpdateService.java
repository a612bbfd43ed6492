package com.bribetix.scene.frame.patternphoto.lockscreen.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;

import org.json.JSONObject;

/**
 * Fetches the weather for the picked city (WEATHER_CUSTOME_LOCATION_ID), or for where the server
 * places the device while WEATHER_AUTO_LOCATION is on, into LockerApplication.weatherHelper, then
 * broadcasts ACTION_UPDATE_WEATHER_PATTERNPHOTO, on success or not. Without force, an update
 * less than an hour old is kept.
 */
public class WeatherUpdateService extends Service {

    public static void startUpdate(Context context, boolean force) {
        context.startService(new Intent(context, WeatherUpdateService.class).putExtra("EXTRA_FORCE", force));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final BasedPreferences prefs = new BasedPreferences(this);
        boolean force = intent == null || intent.getBooleanExtra("EXTRA_FORCE", true);
        if (!force && LockerApplication.weatherHelper != null
                && !CommonUtils.isStale(prefs.getLong("WEATHER_UPDATE_TIME", 0L))) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String url = "http://api1.weather.example/v1/diylocker/weather?lang="
                + getResources().getConfiguration().locale.getLanguage();
        if (!prefs.getBoolean("WEATHER_AUTO_LOCATION", true)) {
            url += "&city=" + prefs.getString("WEATHER_CUSTOME_LOCATION_ID", "");
        }
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    LockerApplication.weatherHelper = new WeatherHelper(new JSONObject(response));
                    prefs.setLong("WEATHER_UPDATE_TIME", System.currentTimeMillis());
                } catch (Exception ignored) {
                }
                finishUpdate(startId);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                finishUpdate(startId);
            }
        });
        VolleyManager.getInstance().getRequestQueue().add(request);
        return START_NOT_STICKY;
    }

    private void finishUpdate(int startId) {
        // 1001 has the lock screen reload its weather page (LockScreenController)
        sendBroadcast(new Intent("ACTION_UPDATE_WEATHER_PATTERNPHOTO").putExtra("EXTRA_UPDATE_WEATHER", 1001));
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
