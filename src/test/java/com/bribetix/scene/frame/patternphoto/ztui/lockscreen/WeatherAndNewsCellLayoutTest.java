package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.WeatherUpdateService;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherAndNewsCellLayoutTest {
    private final StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.route();
        VolleyManager.getInstance().getRequestQueue().getCache().clear();
        LockerApplication.weatherHelper = null;
        LockerApplication.newsItems = null;
        LockerApplication.newsHelper = null;
    }

    @After
    public void tearDown() throws Exception {
        Requests.drain();
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pullingToRefreshOnTheLockScreenShowsTheWeatherAndTheNews() throws Exception {
        LockScreenTestSupport.start();
        LockScreenTestSupport.startService();
        LockScreenTestSupport.send(new Intent(Intent.ACTION_SCREEN_OFF));
        WeatherAndNewsCellLayout page = (WeatherAndNewsCellLayout) LockScreenTestSupport.window(LockScreen.class)
                .findViewById(R.id.refresh_layout).getParent();
        View current = page.findViewById(R.id.weather_layout);
        View dayOne = page.findViewById(R.id.weather_layout_one);
        assertEquals(View.GONE, current.findViewById(R.id.weather_temperature).getVisibility());
        assertEquals(LockerUtils.getWeekdayName(app, 1), text(dayOne, R.id.weather_week));
        ViewGroup news = page.findViewById(R.id.news_list);
        assertEquals(1, news.getChildCount());

        page.onRefresh();
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(WeatherUpdateService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(WeatherUpdateService.class, update).create().startCommand(0, 1);
        // the update's broadcast has the lock screen reload the page
        Requests.await(() -> "Springfield".equals(text(page, R.id.head_city_title)) && news.getChildCount() == 6);

        assertEquals("21°", text(current, R.id.weather_temperature));
        assertEquals("cloudy", text(current, R.id.weather_text));
        assertEquals("16° / 24°", text(current, R.id.weather_temperature_high_low));
        assertEquals(View.VISIBLE, current.findViewById(R.id.weather_temperature).getVisibility());
        assertEquals("17° / 25°", text(dayOne, R.id.weather_temperature_high_low));
        assertEquals("19° / 27°", text(page.findViewById(R.id.weather_layout_three), R.id.weather_temperature_high_low));
        assertEquals("Story 1", text(news.getChildAt(1), R.id.tv_news_item_news_title));

        shadowOf(app).clearStartedServices();
        page.findViewById(R.id.head_setting).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent open = sent.get(sent.size() - 1);
        assertEquals(Constants.UNLOCK_APP_ACTION, open.getAction());
        assertEquals("com.bribetix.scene.frame.patternphoto.activity.WeatherSettingActivity",
                open.getStringExtra("EXTRA_PKGNAME"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
