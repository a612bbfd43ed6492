/*
 * Fetches one page of pattern styles over HTTP through a shared Volley queue, turns the JSON reply
 * into StyleItem objects and reports the outcome to one callback as loaded, empty or error. Each
 * item's downloaded flag is read from a preferences store keyed by the item's url, so the list
 * shows downloads recorded elsewhere. Every request carries the same tag, which lets release()
 * cancel all pending page requests after dropping the listener; the null-listener checks in the
 * notify methods then discard anything still delivered.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.StyleItem;
import com.bribetix.scene.frame.patternphoto.http.CachedStringRequest;
import com.bribetix.scene.frame.patternphoto.preferences.VunglePreferences;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatternListLoader {

    /**
     * Tag set on every page request; release() cancels by this tag, so only requests made here are
     * affected.
     */
    private static final String TAG = PatternListLoader.class.getName();

    /**
     * The only receiver of results; it may be null, and each notify method checks for that before
     * calling it.
     */
    private PatternListCallback listener;
    private Context context;
    private VunglePreferences store;
    private RequestQueue requestQueue;

    public PatternListLoader(Context context) {
        this.context = context;
        store = new VunglePreferences(context);
        requestQueue = VolleyManager.getInstance().getRequestQueue();
    }

    public void setListener(PatternListCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; the result arrives later through exactly one of the callback methods.
     */
    public void loadPage(int pageNumber) {
        requestPage(pageNumber);
    }

    public void cancelAll() {
        VolleyManager.getInstance().startQueue();
    }

    /**
     * The listener is cleared first, so a response already on its way reaches no one, and then
     * every queued request with this tag is cancelled.
     */
    public void release() {
        setListener(null);
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    /**
     * A network or HTTP failure reaches the error listener and gives onError; a successful body is
     * parsed in the response listener.
     */
    private void requestPage(int pageNumber) {
        CachedStringRequest request = new CachedStringRequest(Request.Method.GET, buildUrl(pageNumber),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A body that is not a JSON object throws here and ends in the catch,
                            // so the caller gets onError rather than onEmpty.
                            JSONObject object = new JSONObject(response);
                            // optJSONArray yields null when "items_data" is missing or not an
                            // array, and that case is reported as empty.
                            JSONArray array = object.optJSONArray("items_data");
                            if (array == null || (array != null && array.length() <= 0)) {
                                notifyEmpty();
                            } else {
                                List<StyleItem> list = new ArrayList<>();
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    int type = item.optInt("type");
                                    // Only items of type 2 or lower are kept; for three items of
                                    // types 1, 3 and 2 the list holds two. A missing type reads as
                                    // 0 through optInt, so such an item is kept.
                                    if (type <= 2) {
                                        String title = item.optString("title");
                                        String url = item.optString("url");
                                        String thumb = item.optString("preview");
                                        boolean free = item.optBoolean("free");
                                        String sku = item.optString("sku");
                                        boolean isAd = item.optBoolean("is_show_ad");
                                        boolean downloaded = false;
                                        // An empty url skips the stored lookup, and the item then
                                        // counts as not downloaded.
                                        if (!TextUtils.isEmpty(url)) {
                                            downloaded = store.getBoolean(url, false);
                                        }
                                        list.add(new StyleItem(title, url, free, thumb, sku, type, isAd, downloaded));
                                    }
                                }
                                // If the type filter removed every item, the caller gets onEmpty
                                // instead of an empty list.
                                if (list != null && list.size() > 0) {
                                    notifyLoaded(list);
                                } else {
                                    notifyEmpty();
                                }
                            }
                        } catch (Exception e) {
                            notifyError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        notifyError();
                    }
                });
        request.setTag(TAG);
        requestQueue.add(request);
    }

    /**
     * Page size is fixed at 10. The device id hash, the lower-cased country of the current locale
     * and the app version code are added as query parameters.
     */
    private String buildUrl(int pageNumber) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://www.styles.example/v1/diylocker/mainscreen/pattern")
                .append("?page=").append(pageNumber)
                .append("&size=").append(10)
                .append("&device_id=").append(CommonUtils.getAndroidIdHash(context))
                .append("&campaign=").append(context.getResources().getConfiguration().locale.getCountry().toLowerCase())
                .append("&version_code=").append(CommonUtils.getAppVersionCode(context, Constants.packageName));
        return sb.toString();
    }

    private void notifyLoaded(List<StyleItem> patterns) {
        if (listener != null) {
            listener.onLoaded(patterns);
        }
    }

    private void notifyError() {
        if (listener != null) {
            listener.onError();
        }
    }

    private void notifyEmpty() {
        if (listener != null) {
            listener.onEmpty();
        }
    }

    /**
     * For each response that reaches the loader, exactly one of these three methods is called, and
     * only if a listener is set.
     */
    public interface PatternListCallback {
        void onLoaded(List<StyleItem> patterns);

        void onError();

        void onEmpty();
    }
}
