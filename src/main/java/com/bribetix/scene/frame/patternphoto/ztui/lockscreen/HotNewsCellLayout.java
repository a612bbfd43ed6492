/*
 * Lock screen panel that shows hot search words in the hotnews_list container. After inflation it
 * registers itself as the listener of the shared NewsLoader and renders whatever
 * LockerApplication.newsHelper already holds. It re-renders from that same field when a load
 * reports id 200, and refresh starts such a load. The card's action sends the unlock broadcast
 * with EXTRA_ADS_URL as the package extra, and detaching releases the loader.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsCardBuilder;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsLoader;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsSection;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;

public class HotNewsCellLayout extends RelativeLayout implements NewsLoader.NewsListener {
	private Context context;
	private NewsLoader newsLoader;
	private LinearLayout listLayout;
	private NewsCardBuilder newsList;
	private BasedPreferences settings;

	private boolean showSearchWord;
	private String searchUrl;

	public HotNewsCellLayout(Context context) {
		this(context, null);
	}

	public HotNewsCellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HotNewsCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		settings = new BasedPreferences(LockerApplication.getInstance());
		
		showSearchWord = settings.getBoolean("search_show_word", false);
		showSearchWord = true;
		// The stored search URL, or the built-in default, is handed to NewsCardBuilder as the card
		// title.
		searchUrl = settings.getString("scene_search_url", "http://www.searchthis.com/web?mgct=sb&o=PARTNER_ID&q=%s");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// newsLoader is only assigned in initNews, hence the null check.
		if (newsLoader != null) {
			newsLoader.release();
		}
	}

	private void initViews() {
		listLayout = (LinearLayout) findViewById(R.id.hotnews_list);
		initNews();
	}

	private void initNews() {
		newsLoader = NewsLoader.getInstance();
		newsLoader.setNewsListener(this);
		newsList = new NewsCardBuilder(context, listLayout, showSearchWord);

		newsList.setCardTitle(searchUrl);
		// Rendering the cached section at once gives the panel content before any refresh
		// completes.
		newsList.renderHotWord(LockerApplication.newsHelper);
		newsList.setListener(new NewsCardBuilder.ActionListener() {

			@Override
			public void onAction() {
				sendPackageBroadcast("EXTRA_ADS_URL");
			}
		});
	}

	/**
	 * Must only run after onFinishInflate, since newsLoader is assigned there; results arrive
	 * through onNewsResult.
	 */
	public void refresh() {
		loadNews();
	}

	@Override
	public void onNewsResult(int id) {
		// Any other id leaves the current words on screen.
		if (id == 200) {
			NewsSection section = LockerApplication.newsHelper;
			newsList.renderHotWord(section);
		}
	}

	private void loadNews() {
		newsLoader.loadHotWords(context, 1);
	}
	
	private void sendPackageBroadcast(String pkgname) {
		Intent i = new Intent(Constants.UNLOCK_APP_ACTION);
		i.putExtra("EXTRA_PKGNAME", pkgname);
		context.sendBroadcast(i);
	}

}
