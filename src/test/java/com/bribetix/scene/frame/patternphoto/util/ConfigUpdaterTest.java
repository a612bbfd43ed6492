package com.bribetix.scene.frame.patternphoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.data.SceneConfig;
import com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {
    private final StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final BasedPreferences prefs = new BasedPreferences(app);

    @Before
    public void setUp() throws Exception {
        server.route();
        VolleyManager.getInstance().getRequestQueue().getCache().clear();
    }

    @After
    public void tearDown() throws Exception {
        Requests.drain();
        server.stop();
    }

    @Test
    public void theLockScreensAlarmEveryFourHoursFetchesTheConfigurationAndSavesIt() throws Exception {
        LockScreenTestSupport.start();
        LockScreenTestSupport.startService();
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (Constants.update_configuration.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                alarm = a;
            }
        }
        assertEquals(4 * 60 * 60 * 1000L, alarm.getIntervalMs());
        LockScreenTestSupport.send(shadowOf(alarm.operation).getSavedIntent());
        Requests.await(() -> prefs.getString("update_link", null) != null);

        int next = CommonUtils.getAppVersionCode(app, app.getPackageName()) + 1;
        assertEquals(next, prefs.getInt("version_code"));
        assertEquals("http://store.service.example/app/" + next, prefs.getString("update_link", null));
        assertEquals("Version " + next + " is out", prefs.getString("content_text", null));
        assertEquals("http://search.example/web?country=us&q=%s", prefs.getString("scene_search_url", null));
        assertTrue(prefs.getBoolean("push", false));
        assertTrue(prefs.getBoolean("promote_lockscreen_notification_ad", false));
        assertFalse(prefs.getBoolean("video_show_word", true));
        assertEquals(3, prefs.getInt("update_time"));
        assertEquals(1, prefs.getInt("update_notice"));
        assertEquals(0.25f, prefs.getFloat("inner_ad_percent", 0f), 0.0001f);
    }

    @Test
    public void aSceneBlockWithoutItsNumbersSavesNothing() throws Exception {
        SceneConfig config = new SceneConfig(new JSONObject(
                "{\"scene_search_url\":\"http://other.example/?q=%s\",\"scene\":{\"version_code\":\"9\",\"push\":true}}"));
        assertFalse(config.save(app));
        assertNull(prefs.getString("scene_search_url", null));
        assertEquals(0, prefs.getInt("version_code"));
    }
}
