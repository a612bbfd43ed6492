/*
 * Fetches lists of wallpapers from a remote API over Volley and reports them to one listener.
 * loadPage, loadVipPage and loadShuffle each build a GET URL with paging and device query
 * parameters and queue a request tagged TAG. Each turns the "results" array of the response into
 * WallPaper objects. The listener gets the list, an empty notice when the array is missing or
 * empty, or a failure notice on a network or parse error. cancel detaches the listener and drops
 * the queued requests with that tag.
 */
package com.bribetix.scene.frame.patternphoto.activity.wallpaper.loader;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallPaper;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;
import com.bribetix.scene.frame.patternphoto.http.CachedStringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperLoader {
    private static final String TAG = WallpaperLoader.class.getCanonicalName();
    /**
     * Sent as the size parameter of category and VIP pages.
     */
    private static final int COUNT_PER_PAGE = 21;
    /**
     * Sent as the size parameter of a shuffle request.
     */
    private static final int SHUFFLE_COUNT = 10;

    private String category;
    private Context context;
    private WallpaperLoadListener listener;

    private RequestQueue requestQueue;


    public WallpaperLoader(Context context) {
        // Delegates with an empty category string.
        this(context, "");
    }


    public WallpaperLoader(Context context, String category) {
        // Only the application context is kept, so the loader holds no reference to an activity
        // passed in.
        this.context = context.getApplicationContext();
        this.requestQueue = VolleyManager.getInstance().getRequestQueue();
        this.category = category;
    }


    public void setListener(WallpaperLoadListener listener) {
        this.listener = listener;
    }

    public void loadPage(int page) {
        // The page number goes straight into the query. The response text goes to parseResponse,
        // and any Volley error becomes onLoadFailed.
        CachedStringRequest request = new CachedStringRequest(Request.Method.GET, buildCategoryUrl(page, category),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError();
            }
        });
        // cancel uses this shared tag to find and drop the request.
        request.setTag(TAG);
        requestQueue.add(request);
    }


    public void loadVipPage(int page) {
        CachedStringRequest request = new CachedStringRequest(Request.Method.GET, buildVipUrl(page),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError();
            }
        });
        request.setTag(TAG);
        requestQueue.add(request);
    }


    private void parseResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // optJSONArray gives null when "results" is missing or is not an array, and that case
            // is reported as empty, not as an error.
            JSONArray array = object.optJSONArray("results");
            if (array != null && array.length() > 0) {
                List<WallPaper> wallpapers = new ArrayList<>();
                for (int i = 0; i < array.length(); ++i) {
                    WallPaper wallPaper = new WallPaper();
                    // getJSONObject throws if an entry is not an object. That exception, like any
                    // other thrown here, ends in notifyError, even one thrown by the listener
                    // inside deliver.
                    JSONObject item = array.getJSONObject(i);
                    // Missing string keys become empty strings and a missing "download" becomes 0,
                    // so a sparse entry still yields a WallPaper.
                    wallPaper.title = item.optString("title");
                    wallPaper.height = item.optInt("download");
                    wallPaper.author = item.optString("label");
                    wallPaper.fileName = item.optString("image_url");
                    wallPaper.previewPath = item.optString("download_record_url");
                    wallPaper.thumbPath = item.optString("click_record_url");
                    wallPaper.note = item.optString("category");
                    wallpapers.add(wallPaper);
                }
                deliver(wallpapers);
            } else {
                notifyEmpty();
            }
        } catch (Exception e) {
            notifyError();
        }
    }


    public void loadShuffle() {
        StringRequest request = new StringRequest(Request.Method.GET, buildShuffleUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray array = object.optJSONArray("results");
                            if (array != null && array.length() > 0) {
                                // Parses the same way as parseResponse, except that the "category"
                                // key is not copied, so note is not set here.
                                List<WallPaper> wallpapers = new ArrayList<WallPaper>() {};
                                for (int i = 0; i < array.length(); ++i) {
                                    WallPaper shuffle = new WallPaper();
                                    JSONObject item = array.getJSONObject(i);
                                    shuffle.title = item.optString("title");
                                    shuffle.height = item.optInt("download");
                                    shuffle.author = item.optString("label");
                                    shuffle.fileName = item.optString("image_url");
                                    shuffle.previewPath = item.optString("download_record_url");
                                    shuffle.thumbPath = item.optString("click_record_url");
                                    wallpapers.add(shuffle);
                                }
                                deliver(wallpapers);
                            } else {
                                notifyEmpty();
                            }
                        } catch (Exception e) {
                            notifyError();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError();
            }
        });
        request.setTag(TAG);
        requestQueue.add(request);
    }


    public void releaseRequests() {
        VolleyManager.getInstance().startQueue();
    }


    private String buildVipUrl(int page) {
        StringBuffer buffer = new StringBuffer();
        // Query parameters are appended in a fixed order: page 3 gives page=3&size=21, then
        // device_id and campaign from CommonUtils, then a fixed version_code.
        buffer.append("http://www.wallpaper-api.example/v1/app/vip/wallpaper/images").append("?")
                .append("page").append("=").append(page).append("&")
                .append("size").append("=").append(COUNT_PER_PAGE).append("&")
                .append("device_id").append("=").append(CommonUtils.getAndroidIdHash(context)).append("&")
                .append("campaign").append("=").append(CommonUtils.getCountryCode(context)).append("&")
                .append("version_code").append("=").append(114);
        return buffer.toString();
    }


    private String buildCategoryUrl(int page, String category) {
        StringBuffer buffer = new StringBuffer();
        // Same as buildVipUrl but with a different path and a category parameter after size,
        // appended as given.
        buffer.append("http://www.wallpaper-api.example/v1/app/wallpaper/images").append("?")
                .append("page").append("=").append(page).append("&")
                .append("size").append("=").append(COUNT_PER_PAGE).append("&")
                .append("category").append("=").append(category).append("&")
                .append("device_id").append("=").append(CommonUtils.getAndroidIdHash(context)).append("&")
                .append("campaign").append("=").append(CommonUtils.getCountryCode(context)).append("&")
                .append("version_code").append("=").append(114);
        return buffer.toString();
    }


    private String buildShuffleUrl() {
        StringBuffer buffer = new StringBuffer();
        // Shuffle has no page parameter, and its size is SHUFFLE_COUNT (10).
        buffer.append("http://www.wallpaper-api.example/v1/app/shuffle/wallpaper/images").append("?")
                .append("size").append("=").append(SHUFFLE_COUNT).append("&")
                .append("device_id").append("=").append(CommonUtils.getAndroidIdHash(context)).append("&")
                .append("campaign").append("=").append(CommonUtils.getCountryCode(context)).append("&")
                .append("version_code").append("=").append(114);
        return buffer.toString();
    }


    private void deliver(List<WallPaper> wallPapers) {
        // Each callback is dropped when no listener is set, which is how responses that arrive
        // after cancel are ignored.
        if (listener != null) {
            listener.onWallpapersLoaded(wallPapers);
        }
    }


    private void notifyEmpty() {
        if (listener != null) {
            listener.onWallpaperListCleared();
        }
    }


    private void notifyError() {
        if (listener != null) {
            listener.onLoadFailed();
        }
    }


    public void cancel() {
        // The listener is cleared first, so any callback that still runs afterwards finds no
        // listener.
        setListener(null);
        if (requestQueue != null) {
            // Every loader tags its requests with the same static TAG, so this drops every such
            // request in this queue, not only this loader's.
            requestQueue.cancelAll(TAG);
        }
    }

    public interface WallpaperLoadListener {
        void onWallpapersLoaded(List<WallPaper> list);
        void onLoadFailed();
        void onWallpaperListCleared();
    }
}
