/*
 * Fetches the news feed list and the hot-word section over HTTP through the shared Volley queue,
 * parses the JSON into NewsFeed and NewsSection objects, and stores successful results in static
 * fields of LockerApplication. The single instance holds one listener of each kind. Results are
 * reported as integer codes: 200 for data, 402 when the feed says there is nothing more, 403 for
 * an unusable body and 404 for a request error. News results go to the content listener. Hot-word
 * results go to the news and hot-words listeners for the main page, or to the content listener
 * otherwise, and always to the card listener. The news request pages from a time kept from the
 * last successful response, and release cancels every pending request.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen.news;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;
import com.bribetix.scene.frame.patternphoto.http.CachedStringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsLoader {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile NewsLoader instance;
    /**
     * Set from the first item of the last successful news response and sent as the time parameter,
     * so later news requests page from there; it lasts as long as the singleton.
     */
    private String lastTime;

    /**
     * Each listener slot holds one object, and setting a new one replaces the old.
     */
    private NewsListener newsListener;
    private HotWordsListener hotWordsListener;

    private ContentListener contentListener;
    private CardListener cardListener;

    /**
     * Both request kinds carry this tag, so release cancels them together.
     */
    private final static String TAG = NewsLoader.class.getCanonicalName();

    public void setCardListener(CardListener cardListener) {
        this.cardListener = cardListener;
    }

    public void setContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }


    public void setNewsListener(NewsListener newsListener) {
        this.newsListener = newsListener;
    }

    public void setHotWordsListener(HotWordsListener hotWordsListener) {
        this.hotWordsListener = hotWordsListener;
    }

    private NewsLoader() {

    }

    public static NewsLoader getInstance() {
        if (instance == null) {
            synchronized (NewsLoader.class) {
                if (instance == null) {
                    instance = new NewsLoader();
                }
            }
        }
        return instance;
    }

    public void loadNews(Context context) {
        requestNews(context);
    }

    public void loadHotWords(Context context, int mainPage) {
        requestHotWords(context, mainPage);
    }

    private void requestNews(Context context) {
        // The request is queued and answered later on its callbacks, so results reach callers only
        // through the listeners.
        CachedStringRequest request = new CachedStringRequest(Request.Method.GET, buildNewsUrl(context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body reports nothing: no code reaches any listener.
                if (!TextUtils.isEmpty(response)) {
                    boolean hasMore = false;
                    SparseArray<NewsFeed> newsItems = null;
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        // A body that is not JSON leaves json null and ends as 403.
                        hasMore = json.optBoolean("has_more");
                    } catch (Exception ignored) {
                    }
                    if (json != null) {
                        try {
                            // A false or missing has_more reports 402 and returns without parsing
                            // items.
                            if (!hasMore) {
                                deliverNews(402, null);
                                return;
                            } else {
                                newsItems = null;
                                if (json.has("items_data")) {
                                    newsItems = new SparseArray<>();
                                    JSONArray array = json.getJSONArray("items_data");
                                    for (int i = 0; i < array.length(); i++) {
                                        // Setters do not match their sources: summary holds
                                        // source, publishDate holds favicon, weight holds viewed,
                                        // author holds desc, total holds layout, thumbnail holds
                                        // created_at, source holds pubtime and priority holds
                                        // content_id. NewsCardBuilder relies on total for the
                                        // layout and on priority 5 for display.
                                        JSONObject item = (JSONObject) array.get(i);
                                        NewsFeed newsItem = new NewsFeed();
                                        newsItem.setSummary(item.optString("source"));
                                        newsItem.setPublishDate(item.optString("favicon"));
                                        newsItem.setWeight(item.optInt("viewed"));
                                        newsItem.setAuthor(item.optString("desc"));
                                        newsItem.setTotal(item.optInt("layout"));
                                        newsItem.setTitle(item.optString("title"));
                                        newsItem.setUrl(item.optString("url"));
                                        newsItem.setThumbnail(item.optString("created_at"));
                                        newsItem.setSource(item.optString("pubtime"));
                                        newsItem.setPriority(item.optInt("content_id"));
                                        // Each img entry must be an object with a url string;
                                        // otherwise the cast or getString throws and item parsing
                                        // stops.
                                        if (item.has("img")) {
                                            ArrayList<NewsImage> imageItems = new ArrayList<>();
                                            JSONArray imgUrls = item.getJSONArray("img");
                                            for (int j = 0; j < imgUrls.length(); j++) {
                                                JSONObject imageObject = (JSONObject) imgUrls.get(j);
                                                NewsImage imageItem = new NewsImage();
                                                imageItem.setUrl(imageObject.getString("url"));
                                                imageItems.add(imageItem);
                                            }
                                            newsItem.setItems(imageItems);
                                        }
                                        // Items are keyed 0 to n - 1 in array order.
                                        newsItems.append(i, newsItem);
                                    }
                                }
                            }
                        } catch (Exception ignored) {}
                    }
                    // Because the parse exception is swallowed, a failure midway still delivers
                    // the items parsed so far: if the third item is malformed, the first two go
                    // out as 200. With no items or no items_data the result is 403.
                    if (json != null && newsItems != null && newsItems.size() > 0) {
                        // The first item's thumbnail, taken from created_at, becomes the paging
                        // time for the next request.
                        lastTime = newsItems.get(0).getThumbnail();
                        deliverNews(200, newsItems);
                    } else {
                        deliverNews(403, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error reports 404, whatever the actual failure.
                deliverNews(404, null);
            }
        });
        request.setTag((Object) TAG);
        VolleyManager.getInstance().getRequestQueue().add(request);
    }

    /**
     * mainPage is only carried through to deliverHotWords, where it chooses which listeners hear
     * the result.
     */
    private void requestHotWords(Context context, final int mainPage) {
        CachedStringRequest request = new CachedStringRequest(Request.Method.GET, buildHotWordsUrl(context), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    NewsSection section = null;
                    SparseArray<NewsItem> newsItems = null;
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        section = new NewsSection();
						newsItems = null;
						if (json.has("items_data")) {
							newsItems = new SparseArray<>();
							JSONArray array = json.getJSONArray("items_data");
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = (JSONObject) array.get(i);
								NewsItem newsItem = new NewsItem();
								// Here too setters differ from their sources: imageUrl holds
								// keyword, title holds img, keyword holds title, position holds
								// color, description holds url and link holds type. read is true
								// when img is non-empty; pinned and visible take isNew and isHot.
								newsItem.setImageUrl(item.optString("keyword"));
								newsItem.setTitle(item.optString("img"));
								if (TextUtils.isEmpty(item.optString("img"))) {
									newsItem.setRead(false);
								} else {
									newsItem.setRead(true);
								}
								newsItem.setPinned(item.optBoolean("isNew"));
								newsItem.setPosition(item.optInt("color"));
								newsItem.setKeyword(item.optString("title"));
								newsItem.setVisible(item.optBoolean("isHot"));
								newsItem.setDescription(item.optString("url"));
								newsItem.setLink(item.optString("type"));
								newsItems.append(i, newsItem);
							}
							section.setItems(newsItems);
						}
						// card_title is optional; without it the section title stays unset.
						if (json.has("card_title")) {
                            section.setTitle(json.optString("card_title"));
                        }
                    } catch (Exception ignored) {}
                    // Success needs at least one item; a section with only a title reports 403
                    // with no section.
                    if (json != null && newsItems != null && newsItems.size() > 0) {
                        deliverHotWords(200, section, mainPage);
                    } else {
                        deliverHotWords(403, null, mainPage);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                deliverHotWords(404, null, mainPage);
            }
        });
        request.setTag((Object) TAG);
        VolleyManager.getInstance().getRequestQueue().add(request);
    }

    private String buildNewsUrl(Context context) {
        String deviceId = CommonUtils.getAndroidIdHash(context);
        int appVersion = CommonUtils.getAppVersionCode(context, Constants.packageName);
        // The current locale's country, lower-cased, is sent as campaign; for a US locale this is
        // us.
        String campaign = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
        StringBuffer builder = new StringBuffer();
        builder.append("http://api1.newsfeed.example/v1/diylocker/sidebar");
        builder.append("?");
        // Asks for 10 items per request.
        builder.append("size=").append(10);

        // Pages on from the time of the newest item already loaded
        if (!TextUtils.isEmpty(lastTime)) {
            builder.append("&op=1");
            builder.append("&time=");
            builder.append(lastTime);
        }
        builder.append("&device_id=").append(deviceId);
        builder.append("&version_code=").append(appVersion);
        builder.append("&campaign=").append(campaign);
        return builder.toString();
    }

    private String buildHotWordsUrl(Context context) {
        int appVersion = CommonUtils.getAppVersionCode(context, Constants.packageName);
        String campaign = context.getResources().getConfiguration().locale.getCountry().toLowerCase();
        StringBuffer builder = new StringBuffer();
        builder.append("http://api1.newsfeed.example/v1/diylocker/card/hotwords");
        builder.append("?");
        builder.append("page=").append(1);
        // Hot words always request page 1 with 20 entries; no paging state is kept.
        builder.append("&size=").append(20);
        builder.append("&campaign=").append(campaign);
        builder.append("&version_code=").append(appVersion);
        return builder.toString();
    }

    /**
     * Only a 200 replaces the shared list in LockerApplication, so other codes leave the previous
     * list in place. The content listener receives every code through onContentSuccess, failures
     * included.
     */
    private void deliverNews(int result, SparseArray<NewsFeed> items) {
        if (result == 200) {
            LockerApplication.newsItems = items;
        }
        if (contentListener != null) {
            contentListener.onContentSuccess(result);
        }
    }

    /**
     * On 200 the section is stored in LockerApplication. With mainPage 1 and a news listener set,
     * both the news and hot-words listeners receive the code. Otherwise the content listener, if
     * set, receives it through onContentFailure, even when it is 200. The card listener is told
     * last in every case.
     */
    private void deliverHotWords(int result, NewsSection newsSection, int mainPage) {
        if (result == 200) {
            LockerApplication.newsHelper = newsSection;
        }
        if (mainPage == 1 && newsListener != null) {
            newsListener.onNewsResult(result);
            hotWordsListener.onHotWordsResult(result);
        } else if (contentListener != null){
            contentListener.onContentFailure(result);
        }
        if (cardListener != null) {
            cardListener.onCardResult(result);
        }
    }

    /**
     * Only the content listener is cleared; the other listeners stay set. Queued requests of both
     * kinds are cancelled by tag, and Volley delivers no callback for a cancelled request.
     */
    public void release() {
        setContentListener(null);
        VolleyManager.getInstance().getRequestQueue().cancelAll(TAG);
    }

    public interface ContentListener {
        void onContentSuccess(int result);
        void onContentFailure(int result);
    }

    public interface CardListener {
        void onCardResult(int result);
    }

    public interface NewsListener {
        void onNewsResult(int result);
    }

    public interface HotWordsListener {
        void onHotWordsResult(int result);
    }
}
