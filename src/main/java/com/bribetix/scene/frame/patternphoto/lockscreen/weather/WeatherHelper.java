package com.bribetix.scene.frame.patternphoto.lockscreen.weather;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather shown on the lock screen, read from the weather server's answer: the place, the
 * current conditions and the days from today on (index 0 is today).
 */
public class WeatherHelper {
    private static final String[] CODES = {"clear", "cloudy", "rain", "snow"};
    private static final int[] ICONS = {R.drawable.weather_icon_clear, R.drawable.weather_icon_cloudy,
            R.drawable.weather_icon_rain, R.drawable.weather_icon_snow};

    private final String cityName;
    private final String code;
    private final String text;
    private final int temperature;
    private final List<WeatherDayInfo> forecastDays = new ArrayList<WeatherDayInfo>();

    public WeatherHelper(JSONObject json) throws JSONException {
        cityName = json.getString("city");
        JSONObject current = json.getJSONObject("current");
        code = current.optString("code");
        text = current.optString("text");
        temperature = current.getInt("temp");
        JSONArray days = json.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            forecastDays.add(new WeatherDayInfo(i, days.getJSONObject(i)));
        }
    }

    static int iconOf(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return ICONS[i];
            }
        }
        return R.drawable.weather_icon_small_not_available;
    }

    public String getCityName() {
        return cityName;
    }

    public List<WeatherDayInfo> getForecastDays() {
        return forecastDays;
    }

    public int getWeatherIcon() {
        return iconOf(code);
    }

    public String getWeatherText() {
        return text;
    }

    public String getTemperature() {
        return temperature + "°";
    }

    /** Today's range, or "" when the answer held no days. */
    public String getHighLowTemperature() {
        return forecastDays.isEmpty() ? "" : forecastDays.get(0).getTemperatureRange();
    }

    /** One day of the forecast; its day of week is its offset from today. */
    public static class WeatherDayInfo {
        private final int dayOfWeek;
        private final String code;
        private final int low;
        private final int high;

        WeatherDayInfo(int dayOfWeek, JSONObject json) throws JSONException {
            this.dayOfWeek = dayOfWeek;
            code = json.optString("code");
            low = json.getInt("low");
            high = json.getInt("high");
        }

        public int getIcon(Context context) {
            return iconOf(code);
        }

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public String getTemperatureRange() {
            return low + "° / " + high + "°";
        }
    }
}
