package com.bribetix.scene.frame.patternphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;
import com.talvivia.android.browserlibrary.SoloBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.route();
        VolleyManager.getInstance().getRequestQueue().getCache().clear();
        LockerApplication.newsHelper = null;
    }

    @After
    public void tearDown() throws Exception {
        Requests.drain();
        server.stop();
    }

    @Test
    public void hotWordsAndTheSearchBoxOpenTheInAppBrowser() throws Exception {
        new BasedPreferences(RuntimeEnvironment.getApplication())
                .setString("scene_search_url", "http://search.example/web?q=%s");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup words = activity.findViewById(R.id.hot_word_layout);
        Requests.await(() -> words.getChildCount() == 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.solo_search_box).getVisibility());

        View tile = words.getChildAt(1).findViewById(R.id.hot_word_layout_three);
        String keyword = ((TextView) tile.findViewById(R.id.hot_word_title_three)).getText().toString();
        int n = Integer.parseInt(keyword.substring(5));
        tile.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoloBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(n % 2 == 0 ? "http://news.example/hot/" + n : "http://search.example/web?q=" + Uri.encode(keyword),
                browser.getStringExtra("URL_KEY"));
        assertEquals(keyword, browser.getStringExtra("HOT_WORD_KEY"));
        Requests.await(() -> !server.reports.isEmpty());
        assertEquals(keyword, server.reports.get(0).get("keyword"));

        EditText box = activity.findViewById(R.id.solo_scene_search_edit);
        box.setText("tide tables");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://search.example/web?q=tide%20tables", browser.getStringExtra("URL_KEY"));
        assertTrue(shadowOf(activity).getBroadcastIntents().isEmpty());
    }
}
