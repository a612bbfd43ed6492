package com.bribetix.scene.frame.patternphoto.lockscreen;

import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.send;
import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.start;
import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.startService;
import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsBrowser;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LockScreenNewsTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.route();
        VolleyManager.getInstance().getRequestQueue().getCache().clear();
        new BasedPreferences(start()).setString("scene_search_url", "http://search.example/web?q=%s");
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    @After
    public void tearDown() throws Exception {
        Requests.drain();
        server.stop();
    }

    @Test
    public void aSearchOnTheLockScreenOpensTheNewsBrowserOverItAndClosingRemovesIt() {
        EditText search = window(LockScreen.class).findViewById(R.id.solo_scene_search_edit);
        search.setText("tide tables");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();

        NewsBrowser browser = window(NewsBrowser.class);
        assertNotNull(browser);
        assertEquals("tide tables", ((TextView) browser.findViewById(R.id.browser_url)).getText().toString());
        assertEquals("http://search.example/web?q=tide%20tables",
                shadowOf((WebView) browser.findViewById(R.id.browser_web)).getLastLoadedUrl());

        browser.findViewById(R.id.browser_close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(window(NewsBrowser.class));
        assertNotNull(window(LockScreen.class));
    }

    @Test
    public void theHotWordPanelFillsAndAnEmptyBoxSearchesForTheHotWordHint() throws Exception {
        LockScreen lock = window(LockScreen.class);
        EditText search = lock.findViewById(R.id.solo_scene_search_edit);
        ViewGroup hotWords = lock.findViewById(R.id.hotnews_list);
        Requests.await(() -> hotWords.getChildCount() == 1 && search.getHint().toString().startsWith("Word "));
        assertEquals("Hot searches", ((TextView) hotWords.findViewById(R.id.hot_word_card_title)).getText().toString());

        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        assertEquals("http://search.example/web?q=" + Uri.encode(search.getHint().toString()),
                shadowOf((WebView) window(NewsBrowser.class).findViewById(R.id.browser_web)).getLastLoadedUrl());
    }
}
