package com.talvivia.android.lib.innernative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HtmlAdLoaderTest {
    private final StandInServer server = new StandInServer();
    private final List<String> events = new ArrayList<>();
    private View loadedView;

    @Before
    public void setUp() throws Exception {
        server.route();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHtmlAdLoadsIntoItsViewAndALinkTapOpensOutside() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HtmlAdLoader loader = new HtmlAdLoader(app);
        loader.setListener(new HtmlAdLoader.HtmlAdListener() {
            @Override
            public void onClicked() {
                events.add("clicked");
            }

            @Override
            public void onLoaded(View view) {
                loadedView = view;
            }

            @Override
            public void onError(String errorMsg) {
                events.add(errorMsg);
            }
        });
        Field field = HtmlAdLoader.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(loader);
        ShadowWebView page = shadowOf(webView);
        page.performSuccessfulPageLoadClientCallbacks();
        loader.load();
        for (int i = 0; i < 100 && loadedView == null && events.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(new ArrayList<String>(), events);
        assertNotNull(page.getLastLoadDataWithBaseURL());
        String html = page.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("from=" + app.getPackageName()) && html.contains("Ad 300x250"));

        assertSame(webView, loadedView);
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(300 * density), loadedView.getLayoutParams().width);
        assertEquals(Math.round(250 * density), loadedView.getLayoutParams().height);

        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://ad.example/landing"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ad.example/landing", opened.getDataString());
        assertEquals("clicked", events.get(0));

        // a link that no installed app opens leaves the ad as it is
        shadowOf(app).checkActivities(true);
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.game"));
        assertEquals(1, events.size());
    }
}
