/*
 * Parses a remote configuration JSON object into ad, search, update and push settings in the
 * constructor, and save then writes them to BasedPreferences. The two steps are linked by parsed:
 * save writes only when the whole constructor finished without an exception, and returns that
 * flag.
 */
package com.bribetix.scene.frame.patternphoto.data;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

import org.json.JSONObject;

public class SceneConfig {
    private static final String TAG = SceneConfig.class.getCanonicalName();

    private String searchUrl;
    private String contentText;
    private String updateLink;

    protected boolean parsed;
    private boolean searchShowWord;
    private boolean promoteLockscreenNotification;
    private boolean showChargeAd;
    private boolean multiShowAds;
    private boolean shuffleWallpaperAds;
    /**
     * Static and assigned directly during parsing, so it changes for every caller as soon as a
     * config with a "scene" object is parsed. This happens even if parsing later fails and save
     * writes nothing, and the value is never written to preferences.
     */
    public static boolean searchUrlEnabled;
    private boolean pushEnabled;
    private boolean styleShowAd;
    private int versionCode;
    private int updateTime;
    private int updateNotice;
    private double innerAdPercent;
    /**
     * Starts true, but any "promote" object overwrites it, and optBoolean gives false when the key
     * is absent.
     */
    private boolean videoShowWord = true;

    /**
     * Parses the config values from the given JSON object.
     *
     * @param jo config JSON
     */
    public SceneConfig(JSONObject jo) {
        try {
            if (jo.has("promote")) {
                JSONObject config = jo.getJSONObject("promote");
                promoteLockscreenNotification = config.optBoolean("promote_lockscreen_notification_ad");
                showChargeAd = config.optBoolean("show_charge_ad");
                multiShowAds = config.optBoolean("multi_show_ads");
                shuffleWallpaperAds = config.optBoolean("shuffle_wallpaper_ads");
                searchShowWord = config.optBoolean("search_show_word");
                videoShowWord = config.optBoolean("video_show_word");
                styleShowAd = config.optBoolean("style_show_ad");
            }

            if (jo.has("scene_search_url")) {
                searchUrl = jo.getString("scene_search_url");
            }

            if (jo.has("scene")) {
                JSONObject scene = jo.getJSONObject("scene");
                // optString returns an empty string for a missing key, which Integer.valueOf
                // rejects. So a "scene" object that lacks version_code, update_time or
                // update_notice, or holds a non-numeric value, ends parsing with parsed set to
                // false.
                versionCode = Integer.valueOf(scene.optString("version_code"));
                pushEnabled = scene.optBoolean("push");
                searchUrlEnabled = scene.optBoolean("search_url");
                contentText = scene.optString("content_text");
                updateLink = scene.optString("update_link");
                updateTime = Integer.valueOf(scene.optString("update_time"));
                updateNotice = Integer.valueOf(scene.optString("update_notice"));
            }

            if (jo.has("ad_config")) {
                JSONObject config = jo.getJSONObject("ad_config");
                // Unlike the opt calls, getDouble throws when inner_ad_percent is missing, which
                // also marks the whole config unparsed.
                innerAdPercent = config.getDouble("inner_ad_percent");
            }

            parsed = true;
        } catch (Exception e) {
            //ignore error
            parsed = false;
        }
    }

    /**
     * save the parsed values to preferences.
     *
     * @param context the context is used to open the preferences
     * @return true if parsing succeeded
     */
    public boolean save(Context context) {
        if (parsed) {
            BasedPreferences prefs = new BasedPreferences(context);

            prefs.setBoolean("promote_lockscreen_notification_ad", promoteLockscreenNotification);
            prefs.setBoolean("show_charge_ad", showChargeAd);
            prefs.setBoolean("multi_show_ads", multiShowAds);
            prefs.setBoolean("shuffle_wallpaper_ads", shuffleWallpaperAds);
            prefs.setBoolean("search_show_word", searchShowWord);

            // Written even when no scene_search_url was present, in which case null is passed.
            prefs.setString("scene_search_url", searchUrl);

            prefs.setInt("version_code", versionCode);
            prefs.setBoolean("push", pushEnabled);
            prefs.setString("content_text", contentText);
            prefs.setString("update_link", updateLink);
            prefs.setInt("update_time", updateTime);
            prefs.setInt("update_notice", updateNotice);
            prefs.setBoolean("style_show_ad", styleShowAd);
            prefs.setBoolean("video_show_word", videoShowWord);
            prefs.setFloat("inner_ad_percent", (float) innerAdPercent);
        }
        return parsed;
    }
}
