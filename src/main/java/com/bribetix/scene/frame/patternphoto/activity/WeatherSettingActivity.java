package com.bribetix.scene.frame.patternphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.plugin.WeatherCityActivity;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/**
 * The weather settings the lock screen's weather page opens: the city the weather is for (or
 * automatic location); a tap opens the city search.
 */
public class WeatherSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView cityText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_setting);
        cityText = (TextView) findViewById(R.id.weather_setting_city);
        cityText.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BasedPreferences prefs = new BasedPreferences(this);
        cityText.setText(prefs.getBoolean("WEATHER_AUTO_LOCATION", true) ? getString(R.string.auto_locate)
                : prefs.getString("WEATHER_CUSTOME_LOCATION_NAME", ""));
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, WeatherCityActivity.class));
    }
}
