/*
 * Shows the current weather as an icon, a condition text, a temperature and a high/low range.
 * After inflation its child views are bound, and setWeatherInfo fills them from a WeatherHelper.
 * The hosting layout calls applyTransform on each scroll step to shrink, fade and move the block.
 * The half-size getters feed the host's translation math.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.WeatherHelper;
import com.nineoldandroids.view.ViewHelper;

public class WeatherView extends RelativeLayout {

    private ImageView weatherImage;
    private TextView weatherText;
    private TextView temperatureText;
    private TextView highLowText;

    public WeatherView(Context context) {
        super(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The setters use these fields, so they are usable only once inflation has finished.
        findViews();
    }

    private void findViews() {
        weatherImage = (ImageView) findViewById(R.id.weather_image);
        weatherText = (TextView) findViewById(R.id.weather_text);
        temperatureText = (TextView) findViewById(R.id.weather_temperature);
        highLowText = (TextView) findViewById(R.id.weather_temperature_high_low);
    }

    public void setCurrentVisibility(int visibility) {
        // The image and the high/low text aren't toggled here; only the temperature and condition
        // text are.
        temperatureText.setVisibility(visibility);
        weatherText.setVisibility(visibility);
    }

    public void setWeatherInfo(WeatherHelper weatherData) {
        weatherImage.setImageResource(weatherData.getWeatherIcon());
        weatherText.setText(weatherData.getWeatherText());
        temperatureText.setText(weatherData.getTemperature());
        highLowText.setText(weatherData.getHighLowTemperature());
    }

    /**
     * The first argument scales the whole view on both axes. The second sets the alpha of the
     * condition and high/low text only. The offsets are negated, so positive values move the view
     * left and up.
     */
    public void applyTransform(float scale, float gap, float scrollX, float scrollY) {
        ViewHelper.setScaleX(this, scale);
        ViewHelper.setScaleY(this, scale);

        ViewHelper.setAlpha(weatherText, gap);
        ViewHelper.setAlpha(highLowText, gap);

        ViewHelper.setTranslationX(this, -scrollX);
        ViewHelper.setTranslationY(this, -scrollY);
    }

    public float getWeatherTextMinHigh() {
        // These getters return half of measured sizes and so read 0 before layout.
        return weatherText.getHeight() * 0.5f;
    }

    public float getWeatherTemperatureMinWidth() {
        return temperatureText.getWidth() * 0.5f;
    }

    public float getWeatherTHighAndLowMinHigh() {
        return highLowText.getHeight() * 0.5f;
    }

    public float getWeatherImageMinHigh() {
        return weatherImage.getHeight() * 0.5f;
    }

    public float getWeatherImageMinWidth() {
        return weatherImage.getWidth() * 0.5f;
    }

}
