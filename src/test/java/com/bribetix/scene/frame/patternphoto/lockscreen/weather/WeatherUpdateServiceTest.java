package com.bribetix.scene.frame.patternphoto.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherUpdateServiceTest {
    private final StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.route();
        VolleyManager.getInstance().getRequestQueue().getCache().clear();
        LockerApplication.weatherHelper = null;
    }

    @After
    public void tearDown() throws Exception {
        Requests.drain();
        server.stop();
    }

    private WeatherHelper update() throws InterruptedException {
        WeatherUpdateService.startUpdate(app, true);
        Intent start = shadowOf(app).getNextStartedService();
        LockerApplication.weatherHelper = null;
        Robolectric.buildService(WeatherUpdateService.class, start).create().startCommand(0, 1);
        Requests.await(() -> LockerApplication.weatherHelper != null);
        return LockerApplication.weatherHelper;
    }

    @Test
    public void theUpdateFetchesThePickedCityOrTheLocatedOne() throws Exception {
        WeatherHelper located = update();
        assertEquals("Springfield", located.getCityName());
        assertEquals("21°", located.getTemperature());
        assertEquals("16° / 24°", located.getHighLowTemperature());
        assertEquals(4, located.getForecastDays().size());
        assertEquals(3, located.getForecastDays().get(3).getDayOfWeek());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "ACTION_UPDATE_WEATHER_PATTERNPHOTO".equals(i.getAction())
                        && i.getIntExtra("EXTRA_UPDATE_WEATHER", 0) == 1001));

        BasedPreferences prefs = new BasedPreferences(app);
        prefs.setBoolean("WEATHER_AUTO_LOCATION", false);
        prefs.setString("WEATHER_CUSTOME_LOCATION_ID", "300");
        assertEquals("London", update().getCityName());
    }
}
