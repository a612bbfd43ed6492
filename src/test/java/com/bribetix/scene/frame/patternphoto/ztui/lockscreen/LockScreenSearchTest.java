package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsBrowser;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenSearchTest {
    private final StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();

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

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theSearchBoxOpensTheResultsInTheNewsBrowserWhichClosesByBroadcast() throws Exception {
        new BasedPreferences(app).setString("scene_search_url", "http://search.example/web?q=%s");
        SlidingCellLayout page = (SlidingCellLayout) LayoutInflater.from(app).inflate(R.layout.child_slide_view, null);
        EditText search = page.findViewById(R.id.solo_scene_search_edit);
        ViewGroup hotWords = page.findViewById(R.id.hotnews_list);
        // the page's hot-news panel loads the hot words; one of them becomes the box's hint
        Requests.await(() -> hotWords.getChildCount() == 1 && search.getHint().toString().startsWith("Word "));
        assertEquals("Hot searches", ((TextView) hotWords.findViewById(R.id.hot_word_card_title)).getText().toString());

        search.setText("tide tables");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent open = lastBroadcast();
        assertEquals("ACTION_NEWS_PATTERNPHOTO", open.getAction());
        assertEquals(0, open.getIntExtra("EXTRA_ACTION_NEWS", -1));
        assertEquals("http://search.example/web?q=tide tables", open.getStringExtra("EXTRA_NEWS_URL"));

        // an empty box searches for the hint
        String hint = search.getHint().toString();
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://search.example/web?q=" + hint, lastBroadcast().getStringExtra("EXTRA_NEWS_URL"));

        NewsBrowser browser = (NewsBrowser) LayoutInflater.from(app).inflate(R.layout.layout_news_browser, null);
        browser.loadNews(open.getStringExtra("EXTRA_NEWS_URL"), open.getStringExtra("EXTRA_NEWS_TITLE"));
        assertEquals("tide tables", ((TextView) browser.findViewById(R.id.browser_url)).getText().toString());
        assertEquals("http://search.example/web?q=tide tables",
                shadowOf((WebView) browser.findViewById(R.id.browser_web)).getLastLoadedUrl());
        browser.findViewById(R.id.browser_close).performClick();
        assertEquals(1, lastBroadcast().getIntExtra("EXTRA_ACTION_NEWS", -1));
        assertTrue(lastBroadcast().getAction().equals("ACTION_NEWS_PATTERNPHOTO"));
    }
}
