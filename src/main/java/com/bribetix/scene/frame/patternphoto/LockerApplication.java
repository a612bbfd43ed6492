/*
 * Sets up process-wide state when the app process starts: a background looper for bitmap work,
 * static references to helper and manager singletons that other code reads through this class, and
 * a first-run copy of a bundled wallpaper to storage. MultiDex is installed in attachBaseContext
 * before onCreate runs. onCreate then builds each singleton from the application context, clears
 * caches, seeds the wallpaper once, may start the lock screen service and finally enables crash
 * reporting.
 */
package com.bribetix.scene.frame.patternphoto;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.multidex.MultiDex;
import android.util.SparseArray;

import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallPaper;
import com.bribetix.scene.frame.patternphoto.helper.WallpaperHelper;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsFeed;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsSection;
import com.bribetix.scene.frame.patternphoto.lockscreen.weather.WeatherHelper;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.service.LockScreenService;
import com.bribetix.scene.frame.patternphoto.util.AdManager;
import com.bribetix.scene.frame.patternphoto.util.EventDispatcher;
import com.bribetix.scene.frame.patternphoto.util.FacebookInterstitialManager;
import com.bribetix.scene.frame.patternphoto.util.FacebookNativeManager;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.PingstartBannerManager;
import com.bribetix.scene.frame.patternphoto.util.PingstartInterstitialManager;
import com.bribetix.scene.frame.patternphoto.util.ReadyInterstitialManager;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.image.cache.AppInitializer;
import com.talvivia.android.lib.ad.AdInitializer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

public class LockerApplication extends Application {
    /**
     * Started once in the static block below and never quit, so the thread lives for the whole
     * process. Work posted to loaderHandler runs on it in order, off the main thread.
     */
    private static final HandlerThread loaderThread = new HandlerThread("Bitmap.loader");

    public static final Handler loaderHandler;

    static {
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    /**
     * Set in the constructor, which the system calls before attachBaseContext and onCreate, so
     * getInstance already returns this object during early setup.
     */
    private static LockerApplication instance;
    public static int launchCount;
    public static PingstartBannerManager pingstartBannerManager;
    public static ReadyInterstitialManager readyInterstitialManager;
    public static AdManager adManager;
    public static PingstartInterstitialManager pingstartInterstitialManager;
    public static FacebookInterstitialManager facebookInterstitialManager;
    public static FacebookNativeManager facebookNativeManager;
    public static WeatherHelper weatherHelper;
    public static NewsSection newsHelper;
    public static SparseArray<NewsFeed> newsItems;
    /**
     * Shared mutable lists, created empty when the class loads; this class never fills them.
     */
    public static List<WallPaper> wallpapers = new ArrayList<>();
    public static List<WallPaper> lockWallpapers = new ArrayList<>();
    public static LockScreenService.Handle lockerService;
    private WallpaperHelper wallpaperHelper;

    public static LockerApplication getInstance() {
        return instance;
    }

    public LockerApplication() {
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so that classes kept in secondary dex files can be loaded by
        // everything onCreate touches.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        lockerService = new LockScreenService.Handle(this);
        AdInitializer.init(this, "1004");
        wallpaperHelper = WallpaperHelper.getInstance(getApplicationContext());
        EventDispatcher.getInstance().init(this);
        pingstartBannerManager = PingstartBannerManager.getInstance(getApplicationContext());
        facebookInterstitialManager = FacebookInterstitialManager.getInstance(getApplicationContext());
        pingstartInterstitialManager = PingstartInterstitialManager.getInstance(getApplicationContext());
        readyInterstitialManager = ReadyInterstitialManager.getInstance(getApplicationContext());
        adManager = AdManager.getInstance(getApplicationContext());
        facebookNativeManager = FacebookNativeManager.getInstance(getApplicationContext());
        AppInitializer.clearAllCaches(this);
        BasedPreferences prefs = new BasedPreferences(this);
        // The flag defaults to true, so only the first launch on fresh app data seeds the
        // wallpaper. It is cleared even if setDefaultWallpaper failed silently, so the copy is not
        // retried.
        if (prefs.getBoolean("SECOND_INSTALL", true)) {
            setDefaultWallpaper();
            prefs.setBoolean("SECOND_INSTALL", false);
            prefs.setString("DEFAULT_WALLPAPER_PREF", "file:///android_asset/wallpaper/default_wallpaper2.png");
        }
        SettingsStore setting = new SettingsStore(this);
        // After a shutdown (SHUT_DOWN, written by the lock screen's receiver) the lock screen
        // service starts here; otherwise the launcher starts it.
        if (setting.getBoolean("SHUT_DOWN", false)) {
            startService(new Intent(this, LockScreenService.class));
        }
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * set default wallpapers
     */
    private void setDefaultWallpaper() {
        Bitmap background = null;
        try {
            // strip the "file:///android_asset/" prefix to get the asset path
            background = BitmapFactory.decodeStream(getAssets().open("file:///android_asset/wallpaper/default_wallpaper2.png".substring(22)));
            if (background != null) {
                // The full image is saved as JPEG first and then handed to blurWallpaper; a null
                // decode result skips both steps.
                LockerUtils.saveBitmapJpeg(LockerUtils.getBackgroundPath(getInstance()), background);
                LockerUtils.blurWallpaper(this, background);
            }
        } catch (Exception e) {
            // Ignore
        } catch (OutOfMemoryError e) {
        } finally {
            if (background != null) {
                // Recycling on every path frees the bitmap's pixel memory at once, since the
                // bitmap is not kept after saving and blurring.
                background.recycle();
            }
        }
    }
}
