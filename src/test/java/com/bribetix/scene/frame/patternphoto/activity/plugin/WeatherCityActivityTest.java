package com.bribetix.scene.frame.patternphoto.activity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.activity.WeatherSettingActivity;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.WeatherUpdateService;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherCityActivityTest {
    private final StandInServer server = new StandInServer();
    private WeatherCityActivity activity;
    private EditText searchEdit;
    private ListView results;

    @Before
    public void setUp() throws Exception {
        server.route();
        VolleyManager.getInstance().getRequestQueue().getCache().clear();
        activity = Robolectric.buildActivity(WeatherCityActivity.class).setup().get();
        searchEdit = activity.findViewById(R.id.search_editview);
        results = activity.findViewById(R.id.search_listview);
    }

    @After
    public void tearDown() throws Exception {
        Requests.drain();
        server.stop();
    }

    private void type(String text) {
        searchEdit.setText(text);
        // the search starts once typing has paused for 400 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void theWeatherSettingsReachTheCitySearchWhosePickIsStoredAndUpdatesTheWeather() throws Exception {
        ActivityController<WeatherSettingActivity> settings = Robolectric.buildActivity(WeatherSettingActivity.class).setup();
        TextView city = settings.get().findViewById(R.id.weather_setting_city);
        assertEquals(activity.getString(R.string.auto_locate), city.getText().toString());
        city.performClick();
        assertEquals(WeatherCityActivity.class.getName(),
                shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());

        type("li");
        Requests.await(() -> results.getCount() == 2);
        assertEquals("Lisbon, Portugal", results.getItemAtPosition(0));
        assertEquals("Lima, Peru", results.getItemAtPosition(1));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.auto_locate_layout).getVisibility());

        shadowOf(results).performItemClick(1);
        BasedPreferences prefs = new BasedPreferences(activity);
        assertEquals("Lima", prefs.getString("WEATHER_CUSTOME_LOCATION_NAME", null));
        assertEquals("400", prefs.getString("WEATHER_CUSTOME_LOCATION_ID", null));
        assertFalse(prefs.getBoolean("WEATHER_AUTO_LOCATION", true));

        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(WeatherUpdateService.class.getName(), update.getComponent().getClassName());
        settings.pause().resume();
        assertEquals("Lima", city.getText().toString());
    }

    @Test
    public void aCityWithoutADisplayNameIsLeftOutAndATapStoresTheCityShown() throws Exception {
        server.answers.put("/v1/diylocker/city", "{\"cities\":[{\"id\":\"100\",\"name\":\"Springfield\",\"display_name\":\"\"},"
                + "{\"id\":\"400\",\"name\":\"Lima\",\"display_name\":\"Lima, Peru\"}]}");
        type("li");
        Requests.await(() -> results.getCount() == 1);
        shadowOf(results).performItemClick(0);
        assertEquals("Lima", new BasedPreferences(activity).getString("WEATHER_CUSTOME_LOCATION_NAME", null));
    }

    @Test
    public void clearingTheQueryEmptiesTheListWithoutASearch() throws Exception {
        type("lon");
        Requests.await(() -> results.getCount() == 1);
        type("");
        assertEquals(0, results.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auto_locate_layout).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.search_statu_text)).getText().toString());

        // a query matching no city says so
        type("zz");
        Requests.await(() -> ((TextView) activity.findViewById(R.id.search_statu_text)).getText().toString()
                .equals(activity.getString(R.string.unknown)));
        assertEquals(0, results.getCount());
    }
}
