package com.bribetix.scene.frame.patternphoto.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.HotWordCard;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsLoader;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

/**
 * Search with the hot words: the search box and the hot-word card, whose searches HotWordCard
 * opens in the in-app browser here. The hot words shown are refreshed on opening.
 */
public class SearchActivity extends AppCompatActivity implements NewsLoader.CardListener {
    private HotWordCard hotWordCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_word_item);
        String searchUrl = new BasedPreferences(this).getString("scene_search_url",
                "http://www.searchthis.com/web?mgct=sb&o=PARTNER_ID&q=%s");
        hotWordCard = new HotWordCard(this, findViewById(android.R.id.content), searchUrl);
        hotWordCard.setLayoutMode(2);
        hotWordCard.bind(LockerApplication.newsHelper);
        NewsLoader.getInstance().setCardListener(this);
        NewsLoader.getInstance().loadHotWords(this, 0);
    }

    @Override
    public void onCardResult(int result) {
        if (result == 200) {
            hotWordCard.bind(LockerApplication.newsHelper);
        }
    }

    @Override
    protected void onDestroy() {
        NewsLoader.getInstance().setCardListener(null);
        super.onDestroy();
    }
}
