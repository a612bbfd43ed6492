/*
 * Shows one forecast day in a small cell: an icon, a weekday label, a high/low range and two
 * divider views. The host first puts each cell into a placeholder state with setTextWeek,
 * setFutureImage and the visibility setters. setWeatherInfo then replaces the icon, weekday and
 * range from a WeatherDayInfo, and the host adjusts the dividers separately.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.WeatherHelper;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

public class WeatherViewSmall extends RelativeLayout {

    private ImageView weatherImage;
    private TextView weekText;
    private TextView highLowText;
    private View verticalView;
    private View horizontalView;

    public WeatherViewSmall(Context context) {
        super(context);
    }

    public WeatherViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherViewSmall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The setters below use these fields, so they need inflation to have finished.
        findViews();
    }

    private void findViews() {
        weatherImage = (ImageView) findViewById(R.id.weather_image);
        weekText = (TextView) findViewById(R.id.weather_week);
        highLowText = (TextView) findViewById(R.id.weather_temperature_high_low);

        verticalView = findViewById(R.id.vertical_view);
        horizontalView = findViewById(R.id.horizontal_view);
    }

    public void setVerticalViewVisibility(int visibility) {
        verticalView.setVisibility(visibility);
    }

    public void setHorizontalViewVisibility(int visibility) {
        horizontalView.setVisibility(visibility);
    }

    public void setFutureVisibility(int visibility) {
        // Only the high/low text is toggled; the icon and the weekday label stay visible.
        highLowText.setVisibility(visibility);
    }

    public void setWeatherInfo(WeatherHelper.WeatherDayInfo weatherData) {
        weatherImage.setImageResource(weatherData.getIcon(getContext()));
        // The weekday comes from the day's own getDayOfWeek, so it replaces whatever label
        // setTextWeek put there.
        weekText.setText(LockerUtils.getWeekdayName(getContext(), weatherData.getDayOfWeek()));
        highLowText.setText(weatherData.getTemperatureRange());

    }

    public void setFutureImage(int futureId) {
        weatherImage.setImageResource(futureId);
    }

    public void setTextWeek(int type) {
        // The type is passed to getWeekdayName the same way setWeatherInfo passes a day-of-week
        // value.
        weekText.setText(LockerUtils.getWeekdayName(getContext(), type));
    }

}
