package com.bribetix.scene.frame.patternphoto.lockscreen.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsLoaderTest {
    private final StandInServer server = new StandInServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.route();
        VolleyManager.getInstance().getRequestQueue().getCache().clear();
        LockerApplication.newsItems = null;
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
    public void theFeedAndHotWordsAreShownWithAnAdAndTapsOpenThemOnTheLockScreen() throws Exception {
        NewsLoader.getInstance().loadNews(app);
        NewsLoader.getInstance().loadHotWords(app, 0);
        Requests.await(() -> LockerApplication.newsItems != null && LockerApplication.newsHelper != null);

        LinearLayout list = new LinearLayout(app);
        NewsCardBuilder builder = new NewsCardBuilder(app, list, true);
        builder.setCardTitle("http://search.example/web?q=%s");
        builder.renderNewsList(LockerApplication.newsItems, LockerApplication.newsHelper);
        shadowOf(Looper.getMainLooper()).idle();

        // the hot-word card, the first story, the ad after it, then the other three stories
        assertEquals(6, list.getChildCount());
        View hotWords = list.getChildAt(0);
        assertEquals("Hot searches", ((TextView) hotWords.findViewById(R.id.hot_word_card_title)).getText().toString());
        assertEquals(3, ((ViewGroup) hotWords.findViewById(R.id.hot_word_layout)).getChildCount());
        assertEquals("Story 1", ((TextView) list.getChildAt(1).findViewById(R.id.tv_news_item_news_title)).getText().toString());
        assertEquals("Ad YOUR_AD_SLOT_ID", ((TextView) list.getChildAt(2).findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Daily 2", ((TextView) list.getChildAt(3).findViewById(R.id.tv_news_item_news_source)).getText().toString());
        assertEquals(2, ((ViewGroup) list.getChildAt(5).findViewById(R.id.ll_news_item_news_image)).getChildCount() - 1);

        list.getChildAt(3).performClick();
        Intent open = lastBroadcast();
        assertEquals("ACTION_NEWS_PATTERNPHOTO", open.getAction());
        assertEquals(0, open.getIntExtra("EXTRA_ACTION_NEWS", -1));
        assertEquals("http://news.example/story/2", open.getStringExtra("EXTRA_NEWS_URL"));
        assertEquals("Story 2", open.getStringExtra("EXTRA_NEWS_TITLE"));

        // an even word links to its page, an odd one is searched for; either way the search is reported
        for (int tile : new int[] {R.id.hot_word_layout_one, R.id.hot_word_layout_two}) {
            View word = ((ViewGroup) hotWords.findViewById(R.id.hot_word_layout)).getChildAt(0).findViewById(tile);
            String keyword = ((TextView) word.findViewById(tile == R.id.hot_word_layout_one
                    ? R.id.hot_word_title_one : R.id.hot_word_title_two)).getText().toString();
            int n = Integer.parseInt(keyword.substring(5));
            word.performClick();
            assertEquals(n % 2 == 0 ? "http://news.example/hot/" + n : "http://search.example/web?q=" + Uri.encode(keyword),
                    lastBroadcast().getStringExtra("EXTRA_NEWS_URL"));
            int reported = tile == R.id.hot_word_layout_one ? 1 : 2;
            Requests.await(() -> server.reports.size() == reported);
            Map<String, String> report = server.reports.get(reported - 1);
            assertEquals(keyword, report.get("keyword"));
            assertEquals("http://img.service.example/hot/" + n + ".png", report.get("image"));
            assertEquals("YOUR_PRODUCT_ID", report.get("product"));
        }
    }

    @Test
    public void aMalformedFeedKeepsTheNewsAlreadyShown() throws Exception {
        SparseArray<NewsFeed> shown = new SparseArray<>();
        LockerApplication.newsItems = shown;
        AtomicInteger result = new AtomicInteger();
        NewsLoader.getInstance().setContentListener(new NewsLoader.ContentListener() {
            @Override
            public void onContentSuccess(int code) {
                result.set(code);
            }

            @Override
            public void onContentFailure(int code) {
            }
        });
        server.answers.put("/v1/diylocker/sidebar", "{\"has_more\":true,\"items_data\":[{\"title\":\"Story\",\"img\":\"none\"}]}");
        NewsLoader.getInstance().loadNews(app);
        Requests.await(() -> result.get() != 0);
        assertEquals(403, result.get());
        assertSame(shown, LockerApplication.newsItems);

        // the end of the feed is told apart from a broken one
        result.set(0);
        server.answers.put("/v1/diylocker/sidebar", "{\"has_more\":false}");
        VolleyManager.getInstance().getRequestQueue().getCache().clear();
        NewsLoader.getInstance().loadNews(app);
        Requests.await(() -> result.get() != 0);
        assertEquals(402, result.get());
        NewsLoader.getInstance().release();
    }
}
