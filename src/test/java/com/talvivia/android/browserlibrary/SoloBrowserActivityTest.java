package com.talvivia.android.browserlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SoloBrowserActivityTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.route();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private SoloBrowserActivity open(int type, String url, String title, String suggestType, String hotWord) {
        Application app = RuntimeEnvironment.getApplication();
        SoloBrowserActivity.start(app, type, url, title, suggestType, hotWord);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SoloBrowserActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(SoloBrowserActivity activity) {
        LinearLayout container = activity.findViewById(R.id.nbt_libs_browser_container);
        X5WebView x5 = (X5WebView) container.getChildAt(0);
        return shadowOf((WebView) x5.getChildAt(0));
    }

    @Test
    public void loadsThePageAndTheMenuSharesCopiesAndOpensItsLink() {
        String url = "http://news.example/today.html";
        SoloBrowserActivity activity = open(100, url, "Today", null, null);
        assertEquals(url, page(activity).getLastLoadedUrl());
        assertEquals("Today", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_open));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }

    @Test
    public void backWalksThePageHistoryBeforeClosing() {
        SoloBrowserActivity activity = open(300, "http://news.example/a.html", null, null, null);
        ShadowWebView page = page(activity);
        page.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesOpenSuggestionsBeforeThePageHistoryAndTheMenuComesBack() {
        SoloBrowserActivity activity = open(200, "http://news.example/hot.html", "rain", "GOOGLE_SUGGEST", "rain");
        ShadowWebView page = page(activity);
        page.setCanGoBack(true);
        activity.findViewById(R.id.search_box_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals(0, menu.size());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.search_word_list));
        assertEquals(0, page.getGoBackInvocations());
        assertEquals(4, menu.size());
    }

    @Test
    public void suggestionsForTheTypedWordComeFromTheServiceAFailedFetchKeepsThemAndAPickLoads() throws Exception {
        SoloBrowserActivity activity = open(200, "http://news.example/hot.html", "rain", "GOOGLE_SUGGEST", "rain");
        TextView searchBox = activity.findViewById(R.id.search_box_tv);
        assertEquals("rain", searchBox.getText().toString());
        searchBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText input = activity.findViewById(R.id.search_box_et);
        input.setText("rainbow");
        ListView list = activity.findViewById(R.id.search_word_list);
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        input.setText("busy day");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());

        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.google.com/search?q=rainbow%20weather", page(activity).getLastLoadedUrl());
        assertEquals("rainbow weather", searchBox.getText().toString());
    }
}
