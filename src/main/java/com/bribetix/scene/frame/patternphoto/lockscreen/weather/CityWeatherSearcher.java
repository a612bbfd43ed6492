package com.bribetix.scene.frame.patternphoto.lockscreen.weather;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Searches the weather server's cities by name, waiting for the answer on the calling thread. */
public class CityWeatherSearcher implements WeatherSearcher {
    private final Context context;

    public CityWeatherSearcher(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public List<CityInfo> searchCities(String query) {
        try {
            RequestFuture<String> future = RequestFuture.newFuture();
            String url = "http://api1.weather.example/v1/diylocker/city?q=" + URLEncoder.encode(query, "UTF-8")
                    + "&lang=" + context.getResources().getConfiguration().locale.getLanguage();
            VolleyManager.getInstance().getRequestQueue().add(new StringRequest(url, future, future));
            JSONArray array = new JSONObject(future.get(15, TimeUnit.SECONDS)).getJSONArray("cities");
            List<CityInfo> cities = new ArrayList<CityInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CityInfo city = new CityInfo();
                city.id = item.optString("id");
                city.name = item.optString("name");
                city.displayName = item.optString("display_name");
                cities.add(city);
            }
            return cities;
        } catch (Exception e) {
            return null;
        }
    }
}
