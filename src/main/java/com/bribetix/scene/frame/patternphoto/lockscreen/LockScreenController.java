/*
 * Runs an overlay lock screen as a process-wide singleton that watches the screen, call, battery
 * and package monitors and decides when to add or remove a full-screen view through the
 * WindowManager. Showing goes through tryShowLockScreen, showLockScreenIfAllowed,
 * inflateLockScreen and configureLayoutParams, then addView. Hiding goes through hideLockScreen,
 * which also frees wallpapers, tears down the native ad and cancels the hourly alarm. As a Handler
 * it runs delayed checks and numbered messages on its looper, while two inner receivers turn app
 * broadcasts into calls on the same fields. isShowing, screenOn, inCall and pendingShow are the
 * state every path reads, so they must change in step with the window being added or removed.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.DismissActivity;
import com.bribetix.scene.frame.patternphoto.data.CoverCache;
import com.bribetix.scene.frame.patternphoto.data.CoverItem;
import com.bribetix.scene.frame.patternphoto.lockscreen.news.NewsBrowser;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.receiver.BatteryMonitor;
import com.bribetix.scene.frame.patternphoto.receiver.PackageMonitor;
import com.bribetix.scene.frame.patternphoto.receiver.PhoneStateMonitor;
import com.bribetix.scene.frame.patternphoto.receiver.ScreenStateMonitor;
import com.bribetix.scene.frame.patternphoto.util.AccountHelper;
import com.bribetix.scene.frame.patternphoto.util.BaseAdManager;
import com.bribetix.scene.frame.patternphoto.util.BroadcastTicker;
import com.bribetix.scene.frame.patternphoto.util.CameraLauncher;
import com.bribetix.scene.frame.patternphoto.util.ClockReturnHelper;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.ConfigUpdater;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.util.LockStyleUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.MemoryUtils;
import com.bribetix.scene.frame.patternphoto.util.MissedCallHelper;
import com.bribetix.scene.frame.patternphoto.util.PingstartNativeManager;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;
import com.bribetix.scene.frame.patternphoto.util.WindowAdManager;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.ztui.PolicyUtils;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.ShuffleWallpaperLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * Receives ad callbacks as the native ad manager's listener and monitor events as an Observer.
 * Because it extends Handler through the no-argument constructor, it is bound to the Looper of the
 * thread that first builds it, and every posted Runnable and numbered message runs there.
 */
@SuppressLint("InlinedApi")
public class LockScreenController extends Handler implements BaseAdManager.AdListener,
        Observer {
    /**
     * Static so the receiver's ad branch can reach it. It is assigned in the constructor, where
     * this controller is also set as its listener.
     */
    public static PingstartNativeManager nativeAdManager;
    /**
     * Shared list filled from CoverCache by refreshCache on a new thread and by
     * scheduleCacheCleanup on the loader handler. Both walk it backwards and drop entries whose
     * package is gone.
     */
    public static ArrayList<CoverItem> appEntries = new ArrayList<CoverItem>();
    private static final Object instanceLock = new Object();
    /**
     * Set by CAMERA_RETURN_LOCKER when the top package is a camera or home package. A later
     * broadcast that finds some other app on top reshows the lock screen and clears it.
     */
    private boolean pendingUnlock = false;
    /**
     * True only between a successful addView in showLockScreenIfAllowed and removeView in
     * hideLockScreen. Most branches use it to choose between acting now and deferring.
     */
    private boolean isShowing;
    /**
     * Last value reported by ScreenStateMonitor. It is also passed to DismissActivity.startDismiss
     * and gates acquireWakeLock.
     */
    private boolean screenOn;
    /**
     * Set when a call starts while the lock screen is shown. When the phone goes idle it is read,
     * the screen is reshown, and it is cleared.
     */
    private boolean pendingShow;
    /**
     * True when the last notification came from com.android.phone. It suppresses the delayed
     * missed-call lookup after a call ends.
     */
    private boolean fromPhone;
    /**
     * Latch so the wallpaper-change broadcast on screen off is sent at most once while battery
     * status stays 2. It is re-armed whenever the battery reports any other status.
     */
    private boolean allowWallpaperChange = true;
    /**
     * Guards showShuffleWallpaper so only one shuffle layout is added to the lock screen at a
     * time.
     */
    private boolean shuffleShown;
    /**
     * Guards showNewsBrowser so only one news window is added. removeNewsBrowser clears it.
     */
    private boolean newsShown;
    /**
     * Created lazily on the first notification that needs to wake the screen, then reused.
     */
    private PowerManager.WakeLock wakeLock;
    private NewsBrowser newsBrowser;
    private ShuffleWallpaperLayout shuffleLayout;

    private Context context;
    private BasedPreferences prefs;

    private CoverCache appCache;
    private CameraLauncher cameraLauncher;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LayoutInflater inflater;

    private BroadcastTicker silentMode;
    private LockPatternUtil lockStyleChecker;
    /**
     * Read fresh on every show attempt. It drops to 0 when the gesture or password it needs has
     * not been set.
     */
    private int unlockStyle;
    private LockStyleConfig lockStyleConfig;

    /**
     * Reused for every ad notice, both the loaded native ad and the inner placeholder, so each new
     * notice overwrites the previous fields.
     */
    private LockscreenItem noticeData = new LockscreenItem();

    private ActionReceiver actionReceiver;
    private CleanupReceiver cleanupReceiver;
    private PackageManager packageManager;
    private AudioManager audioManager;

    /**
     * Update notice inputs, re-read from prefs on each show and consumed by
     * LockerUtils.shouldShowPushNotice.
     */
    private String updateLink;
    private String callerNumber = "";
    private long updateNoticeTime;
    private int updateNoticeCount;
    /**
     * Last BatteryMonitor status code. The value 2 makes screen-off send a wallpaper-change
     * broadcast.
     */
    private int wallpaperType = 1;

    private boolean inCall;
    /**
     * Cleared when CHANGE_WALLPAPER arrives while the screen is shown. hideLockScreen then
     * performs the deferred recycle and sets it back to true.
     */
    private boolean needsReset = true;
    /**
     * Allows the blurred wallpaper to be rebuilt only once until a recycle broadcast sets it true
     * again.
     */
    private boolean wallpaperReady = true;
    private boolean hasNavigationBar = false;
    private int passwordStyle;
    private int mainScreenStyle;

    /**
     * Two unrelated stores: flags is the util SettingsStore for switches such as SHUT_DOWN and
     * WAKE_LOCK, and settings is the database SettingsStore holding the unlock style integers.
     */
    private SettingsStore flags;
    private com.bribetix.scene.frame.patternphoto.database.SettingsStore settings;
    private LockScreen lockScreen;

    private static LockScreenController instance;

    /**
     * prefs, settings, lockStyleChecker and lockStyleConfig must exist before the two migrations
     * read them. migrateUnlockStyle runs first because migrateMainScreenStyle reads the
     * UNLOCK_PASSWORD_STYLE it writes. Observers are added last, once every field update() touches
     * has been set.
     */
    private LockScreenController(Context context) {
        this.context = context;
        prefs = new BasedPreferences(LockerApplication.getInstance());
        settings = com.bribetix.scene.frame.patternphoto.database.SettingsStore.getInstance(context);
        packageManager = context.getPackageManager();
        lockStyleChecker = new LockPatternUtil(context);
        flags = new SettingsStore(context);
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        inflater = LayoutInflater.from(this.context);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        nativeAdManager = PingstartNativeManager.getInstance(LockerApplication.getInstance());
        nativeAdManager.setListener(this);
        appCache = CoverCache.getInstance(LockerApplication.getInstance());
        // Computed once, so a navigation bar setting that changes later is not seen until the
        // process restarts.
        hasNavigationBar = hasNavigationBar(context);
        cameraLauncher = CameraLauncher.getInstance(context);
        silentMode = BroadcastTicker.getInstance(context);
        lockStyleConfig = LockStyleConfig.getInstance(context);
        // Starts the app cache load on a background thread. The constructor does not wait for it.
        refreshCache();
        migrateUnlockStyle();
        migrateMainScreenStyle();

        ScreenStateMonitor.getInstance(context).addObserver(this);
        PhoneStateMonitor.getInstance(context).addObserver(this);
        BatteryMonitor.getInstance(context).addObserver(this);
        PackageMonitor.getInstance(context).addObserver(this);
    }

    /**
     * Lazy singleton under instanceLock. Only the context from the first call is kept; later
     * callers' contexts are ignored. That first caller's thread must have a Looper, because the
     * Handler is built there.
     */
    public static LockScreenController getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new LockScreenController(context);
            }
            return instance;
        }
    }

    /**
     * One-time migration, gated by FRIST_PASSWORD_STYLE, that derives UNLOCK_PASSWORD_STYLE (0
     * none, 2 gesture, 1 password) from the stored UNLOCK_STYLE. Styles 6, 7 and 9 use their
     * per-style config value: 0 means none, 2 means gesture, and any other value takes the
     * password branch. For example, style 4 with a saved gesture becomes password style 2. Style 4
     * without a gesture resets both values to 0.
     */
    private void migrateUnlockStyle() {
        if (prefs.getBoolean("FRIST_PASSWORD_STYLE", true)) {
            int style = settings.getInt("UNLOCK_STYLE");
            // Style 0, or a themed style configured with no protection, needs no secret at all.
            if (style == 0 ||
                    (style == 6 && lockStyleConfig.unlockMyName == 0) ||
                    (style == 7 && lockStyleConfig.unlockMyLover == 0) ||
                    (style == 9 && lockStyleConfig.unlockPuzzle == 0)) {
                settings.setInt("UNLOCK_PASSWORD_STYLE", 0);
                lockStyleConfig.unlockPasswordStyle = 0;
            } else if (style == 1 ||
                    style == 4 ||
                    (style == 6 && lockStyleConfig.unlockMyName == 2) ||
                    (style == 7 && lockStyleConfig.unlockMyLover == 2) ||
                    (style == 9 && lockStyleConfig.unlockPuzzle == 2)) {
                // A gesture style is kept only if a gesture really exists; otherwise the device is
                // downgraded to no lock.
                if (lockStyleChecker.isGestureSet()) {
                    settings.setInt("UNLOCK_PASSWORD_STYLE", 2);
                    lockStyleConfig.unlockPasswordStyle = 2;
                } else {
                    settings.setInt("UNLOCK_STYLE", 0);
                    settings.setInt("UNLOCK_PASSWORD_STYLE", 0);
                    lockStyleConfig.unlockStyle = 0;
                    lockStyleConfig.unlockPasswordStyle = 0;
                }
            } else {
                // Remaining styles, such as 2, 3, 5 and 8, or a themed style whose config is
                // neither 0 nor 2, count as password styles and need a saved password.
                if (lockStyleChecker.isPasswordSet()) {
                    settings.setInt("UNLOCK_PASSWORD_STYLE", 1);
                    lockStyleConfig.unlockPasswordStyle = 1;
                } else {
                    settings.setInt("UNLOCK_STYLE", 0);
                    settings.setInt("UNLOCK_PASSWORD_STYLE", 0);
                    lockStyleConfig.unlockStyle = 0;
                    lockStyleConfig.unlockPasswordStyle = 0;
                }
            }
            // Cleared after whichever branch ran, so the migration never repeats on later starts.
            prefs.setBoolean("FRIST_PASSWORD_STYLE", false);
        }

    }

    /**
     * The layout root must be a LockScreen, because the result is cast directly. It receives the
     * current styles, and then configureLayoutParams rebuilds the shared layoutParams that the
     * caller passes to addView. When it returns false, lockScreen is null and nothing is added.
     */
    @SuppressLint("RtlHardcoded")
    public boolean inflateLockScreen(int layoutId) {
        View lockScreenView = inflater.inflate(layoutId, null);
        boolean isInflated;
        if (lockScreenView != null) {
            lockScreen = (LockScreen) lockScreenView;
            lockScreen.updateState(unlockStyle,passwordStyle,mainScreenStyle);
            configureLayoutParams(lockScreen);
            isInflated = true;
        } else {
            lockScreen = null;
            isInflated = false;
        }
        return isInflated;
    }

    /**
     * Loads every cached entry into the shared list, then walks it from the end so that remove(i)
     * never shifts an index still to be visited. With three entries it checks 2, 1, then 0. It
     * drops entries whose package is uninstalled or is a known launcher, and deletes them from the
     * cache as well.
     */
    public void refreshCache() {
        new Thread(new Runnable() {
            public void run() {
                appCache.loadAll(appEntries);
                for (int i = appEntries.size() - 1; i >= 0; i--) {
                    CoverItem item = appEntries.get(i);
                    if (!LockerUtils.isPackageInstalled(context, item.pkgName)
                            || LockerUtils.launcherPackages.contains(item.pkgName)) {
                        appEntries.remove(i);
                        appCache.deleteByPackage(item.pkgName);
                    }
                }
            }
        }).start();

    }

    /**
     * Rebuilds the shared layoutParams field from scratch. The news browser window and the lock
     * screen both use it, so a caller must rebuild it for a view before updating that view's
     * layout.
     */
    private void configureLayoutParams(View lockScreenView) {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Window type by SDK level: TYPE_PHONE from N on, TYPE_TOAST from KitKat through M,
        // TYPE_SYSTEM_ALERT before KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // After a shutdown broadcast set SHUT_DOWN, the first window built on the next start uses
        // TYPE_SYSTEM_ERROR. The flag is cleared at once, so later windows return to the SDK-based
        // type.
        if (flags.getBoolean("SHUT_DOWN", false)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            flags.putBoolean("SHUT_DOWN", false);
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.windowAnimations = R.style.Theme_LockScreen_Anim;
        // These translucent flags survive only in the navigation-bar branch. The else branch
        // assigns flags outright and replaces them.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        if (hasNavigationBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applySystemUiVisibility(lockScreenView);
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // Applies from API 19 on. FLAG_LAYOUT_NO_LIMITS is already set, so OR-ing it again
            // changes nothing, and only FLAG_DIM_BEHIND is added.
            if (Build.VERSION.SDK_INT > 18) {
                layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            }
        }

    }

    /**
     * Hides the navigation bar on the given view. IMMERSIVE_STICKY lets a swipe reveal the bars
     * briefly before they hide again. A null view is skipped.
     */
    private void applySystemUiVisibility(View view) {
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            flags = View.SYSTEM_UI_FLAG_LOW_PROFILE |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (view != null) {
            view.setSystemUiVisibility(flags);
        }
    }

    /**
     * Starts from the framework's config_showNavigationBar resource. The system property
     * qemu.hw.mainkeys then overrides it: "1" means hardware keys and no bar, and "0" forces a
     * bar. Any other value, or a failed reflective call, keeps the resource value. For example, a
     * resource value of true with the property "1" returns false.
     */
    private boolean hasNavigationBar(Context context) {
        boolean hasNavigation = false;
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigation = res.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigation = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigation = true;
            }
        } catch (Exception e) {

        }
        return hasNavigation;
    }

    /**
     * Runs on this handler's looper. The notice messages are queued two seconds ahead by the show
     * and call paths, so lockScreen may already be gone and is checked before use.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // missed-call notice
            case 1000000:
                // The missed-call query runs on a worker thread, and the result is posted back so
                // that lockScreen is only touched on the looper thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final LockscreenItem item = MissedCallHelper.getMissedCall(context);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (item != null && lockScreen != null) {
                                    try {
                                        item.icon = context.getResources().getDrawable(R.drawable.android_phone);
                                        lockScreen.setLockCallback(item);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
                    }
                }).start();
                break;
            // update notice
            case 1000001:
                // Each update notice gets a random UUID as its packageName, so it never collides
                // with an existing item. The time is saved so shouldShowPushNotice can space out
                // later notices.
                if (lockScreen != null) {
                    LockscreenItem item = new LockscreenItem();
                    item.timestamp = System.currentTimeMillis();
                    item.subtitle = context.getString(R.string.update_title);
                    item.description = context.getString(R.string.move_update);
                    item.packageName = UUID.randomUUID().toString();
                    item.actionUrl = updateLink;
                    item.icon = context.getResources().getDrawable(R.drawable.update_icon);
                    lockScreen.setLockCallback(item);
                    prefs.setLong("UPDATE_LOCKER_NOTICE_TIME", System.currentTimeMillis());
                }
                break;
            // release the native ad
            case 1000004:
                // Sent from hideLockScreen, onAdFailed and the ad-cancel broadcast, so ad teardown
                // always happens on the looper thread.
                nativeAdManager.destroy();
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on the monitor type. data is a Boolean for the screen and phone monitors and a
     * BatteryStatus for the battery monitor.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ScreenStateMonitor) {
            screenOn = (Boolean) data;
            // The lock screen is added as soon as the screen goes off, so it is already in place
            // when the screen turns back on. A call or a running ticker holds it back.
            if (!screenOn && !inCall && !silentMode.isRunning()) {
                tryShowLockScreen();
            }
            // A screen change during a call leaves a shown lock screen marked for reshow when the
            // call ends.
            if (inCall && isShowing) {
                pendingShow = true;
            }
            if (screenOn) {
                if (isShowing) {
                    // Screen on while shown: with an alarm clock app on top, the lock screen is
                    // hidden and a return is scheduled. A running ticker also hides it. Otherwise
                    // the audio mode is checked 100 ms later, and if it is in the ticker's first
                    // state the screen hides and the ticker starts.
                    if (ClockReturnHelper.isAlarmClockApp(LockerUtils.getTopPackageName(context))) {
                        hideLockScreen();
                        ClockReturnHelper.scheduleClockReturn(context);
                    } else if (silentMode.isRunning()) {
                        hideLockScreen();
                    } else {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int mode = audioManager.getMode();
                                if (BroadcastTicker.isStateOne(mode)) {
                                    hideLockScreen();
                                    silentMode.startTicker();
                                }
                            }
                        }, 100);
                    }
                    if (lockScreen != null) {
                        lockScreen.onResume();
                    }


                } else {
                    // Screen on while not shown: after 100 ms, either the ticker starts for the
                    // first audio state, or the lock screen is shown if no call or ticker is
                    // active.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int mode = audioManager.getMode();
                            if (BroadcastTicker.isStateOne(mode)) {
                                silentMode.startTicker();
                            } else {
                                if (!inCall && !silentMode.isRunning()) {
                                    tryShowLockScreen();
                                }
                            }

                        }
                    }, 100);

                }
            } else { //screen off
                if (isShowing) {
                    if (lockScreen != null) {
                        lockScreen.onPause();
                    }
                    // Only while battery status is 2, and only once per latch, screen off asks the
                    // receiver's ad branch to handle a wallpaper change of type 1000002.
                    if (wallpaperType == 2 && allowWallpaperChange) {
                        allowWallpaperChange = false;
                        Intent intent = new Intent(Constants.lockscreen_ad_action);
                        intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000002);
                        context.sendBroadcast(intent);
                    }
                }
                // Each screen-off records the audio mode 100 ms later, so the ticker sees the mode
                // after it has settled.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int mode = audioManager.getMode();
                        silentMode.setState(mode);
                    }
                }, 100);
            }

        } else if (observable instanceof PhoneStateMonitor) {
            // true means a call is active. A shown lock screen is hidden and remembered in
            // pendingShow. When the phone goes idle it is reshown, and if notification preview is
            // enabled and the last notice was not from the phone app, a missed-call lookup is
            // queued for two seconds later.
            if ((Boolean) data) {
                inCall = true;
                if (isShowing) {
                    pendingShow = true;
                    hideLockScreen();
                }
            } else {
                inCall = false;
                if (pendingShow) {
                    tryShowLockScreen();
                    if (!fromPhone && flags.getBoolean("NOTIFICATION_PREVIEW", false)) {
                        sendEmptyMessageDelayed(1000000, 2000);
                    }
                    pendingShow = false;
                }
            }

        } else if (observable instanceof BatteryMonitor) {
            BatteryMonitor.BatteryStatus status = (BatteryMonitor.BatteryStatus) data;
            // Any status other than 2 re-arms the screen-off wallpaper broadcast. The status is
            // passed to the view only while it is shown.
            wallpaperType = status.status;
            if (status.status != 2) {
                allowWallpaperChange = true;
            }
            if (isShowing && status != null) {
                lockScreen.setBatteryStatus(status);
            }
        } else if (observable instanceof PackageMonitor) {
            // Any package change re-syncs the cover cache with installed packages.
            scheduleCacheCleanup();
        }
    }

    /**
     * Same walk as refreshCache, but run on the loader handler. It removes only uninstalled
     * packages, so launcher packages stay, and any exception ends the pass quietly.
     */
    private void scheduleCacheCleanup() {
        LockerApplication.loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    appCache.loadAll(appEntries);
                    for (int i = appEntries.size() - 1; i >= 0; i--) {
                        CoverItem item = appEntries.get(i);
                        if (!LockerUtils.isPackageInstalled(context, item.pkgName)) {
                            appEntries.remove(i);
                            appCache.deleteByPackage(item.pkgName);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * From Android N on, showing needs the draw-over-other-apps permission and is skipped quietly
     * without it. Older versions go straight on.
     */
    public void tryShowLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Settings.canDrawOverlays(LockerApplication.getInstance())) {
                showLockScreenIfAllowed();
            }
        } else {
            showLockScreenIfAllowed();
        }
    }

    /**
     * Goes on only when the policy does not disable locking, the required permissions are held,
     * and active_locker_preference is on (default true). prefs is re-created so that values
     * written by other components are read fresh.
     */
    private void showLockScreenIfAllowed() {
        if (!PolicyUtils.isLockDisabled(context)) {
            if (!PolicyUtils.needsPermission() || PolicyUtils.hasPermission(context)) {
                if (!PolicyUtils.needsExtraPermission() || PolicyUtils.hasPermission(context)) {
                    if (flags.getBoolean("active_locker_preference", true)) {
                        prefs = new BasedPreferences(LockerApplication.getInstance());
                        updateLink = prefs.getString("update_link", Constants.packageName);
                        updateNoticeCount = prefs.getInt("update_notice", 12);
                        updateNoticeTime = prefs.getLong("UPDATE_LOCKER_NOTICE_TIME", 0L);
                        unlockStyle = settings.getInt("UNLOCK_STYLE");
                        mainScreenStyle = settings.getInt("MAIN_SCREEN_STYLE");
                        passwordStyle = settings.getInt("UNLOCK_PASSWORD_STYLE");
                        // Downgrades styles whose secret is missing: 1 and 4 need a gesture, and
                        // 2, 3, 5 and 8 need a password. For example, style 3 with no saved
                        // password shows as style 0. Only the field changes; the stored setting
                        // stays as it is.
                        if ((unlockStyle == 1
                                || unlockStyle == 4)
                                && !lockStyleChecker.isGestureSet()) {
                            unlockStyle = 0;
                        }
                        if ((unlockStyle == 2 || unlockStyle == 3)
                                && !lockStyleChecker.isPasswordSet()) {
                            unlockStyle = 0;
                        }
                        if ((unlockStyle == 5 || unlockStyle == 8)
                                && !lockStyleChecker.isPasswordSet()) {
                            unlockStyle = 0;
                        }
                        if (!isShowing) {
                            // With a password delay configured and a password style that does not
                            // skip entry, UNLOCK_TIME is stamped now. The receiver branches check
                            // that stamp together with DELAY_PASSWORD_TIME to allow launches
                            // without a prompt. Otherwise the stamp is reset to 0.
                            if (prefs.getLong("DELAY_PASSWORD_TIME ", 0L)!= 0L  && !LockStyleUtils.skipsPassword(passwordStyle)) {
                                prefs.setLong("UNLOCK_TIME",System.currentTimeMillis());
                            } else {
                                prefs.setLong("UNLOCK_TIME",0L);
                            }
                            // The dismiss activity starts before the window is added, and it
                            // receives the current screen state.
                            DismissActivity.startDismiss(context, false, screenOn);
                            // UNLOCK_MODE indexes Constants.lockLayouts to choose the layout.
                            // isShowing turns true only after addView, so a failed inflate leaves
                            // the controller in the hidden state.
                            if (inflateLockScreen(Constants.lockLayouts[settings.getInt("UNLOCK_MODE")])) {
                                windowManager.addView(lockScreen, layoutParams);
                                isShowing = true;

                                // Both notices are queued two seconds out so the view is attached
                                // before they arrive.
                                if (LockerUtils.shouldShowPushNotice(this.context, prefs, updateLink, updateNoticeTime, updateNoticeCount)) {
                                    sendEmptyMessageDelayed(1000001, 2000);
                                }
                                if (prefs.getBoolean("SET_UP_MESSAGE", true)) {
                                    sendEmptyMessageDelayed(1000002, 2000);
                                }


                            }

                        } else if (!screenOn) {
                            // Already showing with the screen off: only the dismiss activity is
                            // restarted, this time with true.
                            DismissActivity.startDismiss(context, true, screenOn);
                        }

                    }
                }
            }
        }
    }

    /**
     * One-time migration, gated by FRIST_MAIN_SCREEN_STYLE. Themed styles 6, 7 and 9 become
     * MAIN_SCREEN_STYLE 1, 2 and 3, and UNLOCK_STYLE is replaced by a plain style taken from the
     * password style. For example, UNLOCK_STYLE 7 with password style 2 becomes UNLOCK_STYLE 1 and
     * MAIN_SCREEN_STYLE 2.
     */
    private void migrateMainScreenStyle() {
        if (prefs.getBoolean("FRIST_MAIN_SCREEN_STYLE", true)) {
            int unlockStyle = settings.getInt("UNLOCK_STYLE");
            int passwordStyle = settings.getInt("UNLOCK_PASSWORD_STYLE");
            if (unlockStyle == 6) {
                applyPasswordStyle(passwordStyle);
                settings.setInt("MAIN_SCREEN_STYLE", 1);
            } else if (unlockStyle == 7) {
                applyPasswordStyle(passwordStyle);
                settings.setInt("MAIN_SCREEN_STYLE", 2);
            } else if (unlockStyle == 9) {
                applyPasswordStyle(passwordStyle);
                settings.setInt("MAIN_SCREEN_STYLE", 3);
            }
            prefs.setBoolean("FRIST_MAIN_SCREEN_STYLE", false);
        }
    }

    /**
     * Maps password style to unlock style: 1 becomes 2, 2 becomes 1, and 0 stays 0. Any other
     * value leaves UNLOCK_STYLE unchanged. It writes both the store and the in-memory config.
     */
    private void applyPasswordStyle(int passwordStyle) {
        if (passwordStyle == 1) {
            settings.setInt("UNLOCK_STYLE", 2);
            lockStyleConfig.unlockStyle = 2;
        } else if (passwordStyle == 2) {
            settings.setInt("UNLOCK_STYLE", 1);
            lockStyleConfig.unlockStyle = 1;
        } else if (passwordStyle == 0) {
            settings.setInt("UNLOCK_STYLE", 0);
            lockStyleConfig.unlockStyle = 0;
        }
    }

    /**
     * Safe to call repeatedly. Each receiver is unregistered once and set to null, so
     * registerReceivers can create a new one.
     */
    public void releaseReceivers() {
        if (actionReceiver != null) {
            actionReceiver.unregister();
            actionReceiver = null;
        }
        if (cleanupReceiver != null) {
            cleanupReceiver.unregister();
            cleanupReceiver = null;
        }
    }

    /**
     * The configuration alarm is scheduled only when the action receiver is newly registered,
     * because that receiver handles the alarm's broadcast.
     */
    public void registerReceivers() {
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
            actionReceiver.register();
            // the receiver answers the configuration alarm
            ConfigUpdater.scheduleConfigUpdate(context);
        }
        if (cleanupReceiver == null) {
            cleanupReceiver = new CleanupReceiver();
            cleanupReceiver.register();
        }


    }

    /**
     * Does nothing unless the lock screen is shown. The view is removed from the window first,
     * then the references and state are cleared.
     */
    public void hideLockScreen() {
        if (isShowing) {
            DismissActivity.hideDismiss(context);
            windowManager.removeView(lockScreen);
            // needsReset is false only when a wallpaper change arrived while the screen was shown.
            // The deferred recycle runs now, and the blurred wallpaper is rebuilt.
            if (!needsReset) {
                needsReset = true;
                if (lockScreen != null) {
                    lockScreen.clearBitmaps();
                }
                LockerUtils.recycleWallpapers(context);
                LockerUtils.getBlurredWallpaper(context, (Bitmap) null);
            }
            if (lockScreen != null) {
                lockScreen = null;
            }
            isShowing = false;
            // Cache cleanup is skipped while MANU_INIT_APPS is set. The remaining steps release
            // the ad, stop the hourly alarm, report activity and cancel shuffle requests on every
            // hide.
            prefs.setBoolean("DIGITAL_UNLOCK", true);
            if (!flags.getBoolean("MANU_INIT_APPS", false)) {
                scheduleCacheCleanup();
            }
            sendEmptyMessage(1000004);
            cancelWallpaperAlarm();
            reportDailyActive(context);
            cancelShuffleRequests();
        }
    }

    /**
     * Cancels only requests tagged by requestShuffleDownload. Failures are ignored.
     */
    private void cancelShuffleRequests() {
        try {
            VolleyManager.getInstance().getRequestQueue().cancelAll("POST_DOWNLOAD_SHUFFLE_TAG");
        } catch (Exception e) {
        }
    }


    /**
     * Sends the activity event at most once per day-of-year value while a network is available.
     * The timestamp is written only after sending, so a hide while offline leaves the report for a
     * later hide.
     */
    private void reportDailyActive(Context context) {
        try {
            long lastTime = flags.getLong("HAS_REPORT_ACTIVE", 0L);
            Calendar lastDay = Calendar.getInstance();
            lastDay.setTimeInMillis(lastTime);
            Calendar today = Calendar.getInstance();
            if (lastDay.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR) &&
                    DeviceUtils.isNetworkAvailable(context)) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "APP_ACTIVE_ALL");
                flags.putLong("HAS_REPORT_ACTIVE",System.currentTimeMillis());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used after the camera launches, so the camera activity can start before the overlay is
     * removed.
     */
    private void hideAfterDelay(long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLockScreen();
            }
        }, delayMillis);
    }

    /**
     * Routes an ad click through the same UNLOCK_APP_ACTION path as an app launch, so password
     * rules apply before anything opens.
     */
    @Override
    public void onAdClicked() {
        Intent intent = new Intent(Constants.UNLOCK_APP_ACTION);
        intent.putExtra("EXTRA_PKGNAME", "EXTRA_ADS_URL");
        context.sendBroadcast(intent);
    }

    @Override
    public void onAdDismissed() {


    }

    /**
     * Ignored when no lock screen is attached. Otherwise it fills the shared noticeData as a type
     * 3 item carrying the ad and starts the hourly refresh alarm.
     */
    @Override
    public void onAdLoaded(com.pingstart.adsdk.h.a_2 ad) {
        if (lockScreen != null) {
            noticeData.timestamp = System.currentTimeMillis();
            noticeData.subtitle = ad.getTitle();
            noticeData.description = ad.getDescription();
            noticeData.packageName = UUID.randomUUID().toString();
            noticeData.actionUrl = Constants.lockscreen_ad_action;
            noticeData.type = 3;
            noticeData.adInfo = ad;
            lockScreen.setLockCallback(noticeData);
            scheduleWallpaperAlarm();
        }


    }

    @Override
    public void onAdFailed() {
        sendEmptyMessage(1000004);
    }

    /**
     * Repeating RTC alarm, first firing after 3,600,000 ms and then every hour. It does not wake
     * the device. Its type 1000002 broadcast reaches the receiver's ad branch, which shows a new
     * ad notice. The same request code and intent mean that rescheduling replaces the earlier
     * alarm.
     */
    public void scheduleWallpaperAlarm() {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(Constants.lockscreen_ad_action);
        intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000002);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarm.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60 * 60 * 1000L,
                60 * 60 * 1000L, pendingIntent);
    }

    /**
     * The extra differs from the scheduled intent, but PendingIntent matching ignores extras. This
     * intent therefore matches and cancels the alarm set by scheduleWallpaperAlarm.
     */
    private void cancelWallpaperAlarm() {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(Constants.lockscreen_ad_action);
        intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000000);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarm.cancel(pendingIntent);
    }

    /**
     * Needs both the layout and the lock screen it was added to. It clears shuffleShown so the
     * layout can be added again.
     */
    private void removeShuffleLayout() {
        if (shuffleLayout != null && lockScreen != null) {
            lockScreen.removeView(shuffleLayout);
            shuffleLayout = null;
            shuffleShown = false;
        }
    }

    /**
     * POST whose response is not used. The tag lets hideLockScreen cancel it. An empty URL sends
     * nothing, and any setup failure is swallowed.
     */
    private void requestShuffleDownload(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                stringRequest.setTag("POST_DOWNLOAD_SHUFFLE_TAG");
                VolleyManager.getInstance().getRequestQueue().add(stringRequest);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Adds the news browser as its own window above the lock screen. configureLayoutParams
     * overwrites the shared layoutParams here, which is why the close branch rebuilds them for the
     * lock screen. A hardware layer is used while shown and reset to software on removal.
     */
    private synchronized void showNewsBrowser(String url, String title) {
        if (!newsShown) {
            newsBrowser = (NewsBrowser) inflater.inflate(R.layout.layout_news_browser, null);
            if (newsBrowser != null) {
                newsBrowser.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                newsShown = true;
                newsBrowser.loadNews(url, title);
                configureLayoutParams(newsBrowser);
                windowManager.addView(newsBrowser, layoutParams);
            }
        }
    }

    private void removeNewsBrowser() {
        if (newsBrowser != null) {
            newsBrowser.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            windowManager.removeView(newsBrowser);
            newsBrowser = null;
            newsShown = false;
        }
    }

    /**
     * Adds the shuffle layout inside the lock screen view, not as a separate window. The
     * imageLoadBottom value comes from the broadcast's EXTRA_ACTION_SHUFFLE_IMAGE_TOP.
     */
    private void showShuffleWallpaper(int imageLoadBottom) {
        if (!shuffleShown) {
            shuffleLayout = (ShuffleWallpaperLayout) inflater.inflate(R.layout.layout_shuffle_wallpaper, null);
            if (shuffleLayout != null && lockScreen != null) {
                shuffleShown = true;
                shuffleLayout.setLoadImageBottom(imageLoadBottom);
                shuffleLayout.setLockScreen(lockScreen);
                lockScreen.addView(shuffleLayout);
            }
        }

    }

    /**
     * Handles the memory-clean action. It collapses the status bar, cleans only when MemoryUtils
     * allows it, and then hands the window ad manager the cleaned percent, which stays -1 when no
     * clean ran.
     */
    private class CleanupReceiver extends BroadcastReceiver {

        public CleanupReceiver register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.CLEAN_MOBILE_ACTION);
            context.registerReceiver(this, filter);
            return this;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (Constants.CLEAN_MOBILE_ACTION.equals(action)) {
                    LockerUtils.collapseStatusBar(LockScreenController.this.context);
                    int percent = -1;
                    if (MemoryUtils.canClean(LockScreenController.this.context)) {
                        percent = MemoryUtils.clean(LockScreenController.this.context);
                        flags.putLong("KEY_LAST_CLEAN_TIME", System.currentTimeMillis());
                    }
                    WindowAdManager adManager = WindowAdManager.getInstance();
                    // Falls back to the application's ad manager when no loader is set, before the
                    // ad is reported and, if not already shown, posted with message 196609.
                    if (adManager.getAdLoader() == null) {
                        adManager.setAdLoader(LockerApplication.adManager);
                    }
                    adManager.reportShown();
                    if (!adManager.isShowing()) {
                        adManager.setMemPercent(percent);
                        adManager.postMessage(196609);
                    }
                }
            }
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }
    }

    /**
     * Single dispatch point for the app's lock screen actions. Every branch reads and writes the
     * controller's fields directly.
     */
    private class ActionReceiver extends BroadcastReceiver {

        public ActionReceiver register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Constants.UNLOCK_LAUNCHER_ACTION);
            filter.addAction(Constants.UNLOCK_APP_ACTION);
            filter.addAction(Constants.ALARMCLOCK_RETURN_LOCKER);
            filter.addAction(Constants.ITEM_CILICK_ACTION);
            filter.addAction(Constants.CAMERA_CILICK_ACTION);
            filter.addAction(Constants.PREVIEW_LOCKER_ACTION);
            filter.addAction(Constants.SHOW_NOTIFICATION_ACTION);
            filter.addAction(Constants.CHANGE_WALLPAPER);
            filter.addAction(Constants.CAMERA_RETURN_LOCKER);
            filter.addAction(Constants.GOOGLELOGIN_RETURN_LOCKER);
            filter.addAction(Constants.AUDIO_RETURN_LOCKER);
            filter.addAction(Constants.lockscreen_ad_action);
            filter.addAction(Constants.CHANGE_ACTION);

            filter.addAction(Constants.SHUFFLE_WALLPAPER);
            filter.addAction(Constants.update_configuration);

            filter.addAction(Constants.DELETE_MESSAGE_ACTION);

            filter.addAction("ACTION_UPDATE_WEATHER_PATTERNPHOTO");
            filter.addAction("ACTION_NEWS_PATTERNPHOTO");
            filter.addAction("ACTION_SEARCH_HIDE_NAIGATIONBAR_PATTERNPHOTO");
            filter.addAction(Intent.ACTION_SHUTDOWN);

            // From Android 13 on, the receiver is registered as not exported, so other apps cannot
            // send these actions to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
            return this;
        }

        public void unregister() {
            context.unregisterReceiver(this);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                // Read once for every action; only some branches use it.
                String pkgName = intent.getStringExtra("EXTRA_PKGNAME");
                if (Constants.UNLOCK_LAUNCHER_ACTION.equals(intent.getAction())) {
                    // The overlay is removed before the camera or target app opens. The last
                    // remembered caller number is passed through.
                    hideLockScreen();
                    if (!TextUtils.isEmpty(pkgName)) {
                        if ("com.android.camera".equals(pkgName)) {
                            CameraLauncher.startCamera(LockScreenController.this.context, false);
                        } else {
                            LockerUtils.openTargetApp(LockScreenController.this.context, pkgName, callerNumber);
                        }
                    }
                } else if (Constants.UNLOCK_APP_ACTION.equals(intent.getAction())) {
                    // A pending USER_CLICK flag consumes this one broadcast and clears itself, and
                    // nothing launches. Otherwise the app opens directly when the password style
                    // skips entry or the UNLOCK_TIME delay check passes; if not, the view shows
                    // its prompt for that package.
                    if (prefs.getBoolean("USER_CLICK", Constants.enabled)) {
                        prefs.setBoolean("USER_CLICK", false);
                    } else {
                        if (LockStyleUtils.skipsPassword(passwordStyle) ||
                                CommonUtils.isWithinMillis(prefs.getLong("UNLOCK_TIME",0L),prefs.getLong("DELAY_PASSWORD_TIME ",0L))) {
                            hideLockScreen();
                            LockerUtils.launchPackage(LockScreenController.this.context, pkgName);
                        } else {
                            if (lockScreen != null) {
                                lockScreen.showMessage(pkgName);
                            }
                        }
                    }
                } else if ("ACTION_UPDATE_WEATHER_PATTERNPHOTO".equals(intent.getAction())) {
                    int updateWeather = intent.getIntExtra("EXTRA_UPDATE_WEATHER",1002);
                    // Only 1001 acts, turning off the camera on LockScreen. The default 1002 does
                    // nothing.
                    if (updateWeather == 1001) {
                        if (lockScreen != null) {
                            LockScreen.setCameraAllowed(false);
                        }
                    }
                } else if ("ACTION_NEWS_PATTERNPHOTO".equals(intent.getAction())) {
                    int actionFlag = intent.getIntExtra("EXTRA_ACTION_NEWS", 0);
                    // 0 opens the news window. 1 rebuilds layoutParams for the lock screen,
                    // because opening the browser replaced them, and then removes the browser.
                    if (0 == actionFlag) {
                        String url = intent.getStringExtra("EXTRA_NEWS_URL");
                        String title = intent.getStringExtra("EXTRA_NEWS_TITLE");
                        showNewsBrowser(url,title);
                    } else if (1 == actionFlag) {
                        if (lockScreen != null) {
                            configureLayoutParams(lockScreen);
                            windowManager.updateViewLayout(lockScreen, layoutParams);
                        }
                        removeNewsBrowser();
                    }
                } else if ("ACTION_SEARCH_HIDE_NAIGATIONBAR_PATTERNPHOTO".equals(intent.getAction())) {
                    // Rebuilding the params re-applies the immersive flags, hiding the navigation
                    // bar again.
                    if (lockScreen != null) {
                        configureLayoutParams(lockScreen);
                        windowManager.updateViewLayout(lockScreen, layoutParams);
                    }
                } else if (Constants.ALARMCLOCK_RETURN_LOCKER.equals(intent.getAction())) {
                    // Reshows only when the home screen is in front, and then cancels the clock
                    // return alarm.
                    if (LockerUtils.isHomeForeground(context)) {
                        tryShowLockScreen();
                        LockerUtils.cancelAlarm(context);
                    }
                } else if (Constants.PREVIEW_LOCKER_ACTION.equals(intent.getAction())) {
                    tryShowLockScreen();
                } else if (Constants.SHOW_NOTIFICATION_ACTION.equals(intent.getAction())) {
                    try {
                        if (lockScreen != null) {
                            LockscreenItem item = new LockscreenItem();
                            item.timestamp = System.currentTimeMillis();
                            // From Jelly Bean MR2 on, the title, text, id, key and position come
                            // from the extras. Earlier versions take the title from the app label
                            // when EXTRA_TITLE is empty and use the package as the item id.
                            if (LockerUtils.isJellyBeanMr2OrLater()) {
                                item.subtitle = intent.getStringExtra("EXTRA_TITLE");
                                item.description = intent.getStringExtra("EXTRA_CONTENT_TEXT");
                                item.packageName = intent.getStringExtra("EXTRA_PKGNAME_ID");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    item.imageUrl = intent.getStringExtra("EXTRA_KEY");
                                }
                                item.position = intent.getIntExtra("EXTRA_ID", 0);
                                item.actionUrl = intent.getStringExtra("EXTRA_PKGNAME");
                            } else {
                                item.actionUrl = intent.getStringExtra("EXTRA_PKGNAME");
                                ApplicationInfo info = packageManager.getApplicationInfo(item.actionUrl, 0);
                                if (TextUtils.isEmpty(intent.getStringExtra("EXTRA_TITLE"))) {
                                    item.subtitle = info.loadLabel(packageManager).toString();
                                } else {
                                    item.subtitle = intent.getStringExtra("EXTRA_TITLE");
                                }
                                item.description = intent.getStringExtra("EXTRA_CONTENT_TEXT");
                                item.packageName = item.actionUrl;
                            }
                            // MMS gets a fixed icon. Other packages load their app icon and update
                            // fromPhone, which the phone branch of update() later reads.
                            if ("com.android.mms".equals(item.actionUrl)) {
                                item.icon = LockScreenController.this.context.getResources().getDrawable(R.drawable.android_mms);
                            } else {
                                fromPhone = false;
                                if ("com.android.phone".equals(item.actionUrl)) {
                                    fromPhone = true;
                                }
                                if (intent.getParcelableExtra("EXTRA_ICON_BITMAP") != null) {
                                    item.thumbnail = (Bitmap) intent.getParcelableExtra("EXTRA_ICON_BITMAP");
                                }
                                item.icon = packageManager.getApplicationIcon(item.actionUrl);
                            }
                            // Items without both a title and a text are dropped. The screen is
                            // woken before the item is handed to the view. An unknown package
                            // throws from the PackageManager calls and the notice is lost in the
                            // catch.
                            if (!TextUtils.isEmpty(item.subtitle) && !TextUtils.isEmpty(item.description)) {
                                acquireWakeLock();
                                lockScreen.setLockCallback(item);
                            }
                        }
                    } catch (Exception e) {
                    }
                } else if (Constants.DELETE_MESSAGE_ACTION.equals(intent.getAction())) {
                    try {
                        String pkgID = intent.getStringExtra("EXTRA_PKGNAME_ID");
                        if (lockScreen != null) {
                            lockScreen.setMessageText(pkgID);
                        }
                    } catch (Exception e) {
                    }
                } else if (Constants.ITEM_CILICK_ACTION.equals(intent.getAction())) {
                    // The caller number is replaced only by a non-empty value, so later launches
                    // reuse the last one. A launch allowed by the message password check with an
                    // empty package does nothing.
                    if (!TextUtils.isEmpty(intent.getStringExtra("EXTRA_NUMBER"))) {
                        callerNumber = intent.getStringExtra("EXTRA_NUMBER");
                    }
                    if (LockStyleUtils.skipsMessagePassword(passwordStyle) ||
                            CommonUtils.isWithinMillis(prefs.getLong("UNLOCK_TIME",0L),prefs.getLong("DELAY_PASSWORD_TIME ",0L))) {
                        if (!TextUtils.isEmpty(pkgName)) {
                            hideLockScreen();
                            LockerUtils.openTargetApp(LockScreenController.this.context, pkgName, callerNumber);
                        }
                    } else {
                        if (lockScreen != null) {
                            lockScreen.showMessage(pkgName);
                        }
                    }
                } else if (Constants.CAMERA_CILICK_ACTION.equals(intent.getAction())) {
                    // When no password is needed, the camera starts and the overlay hides 500 ms
                    // later. Otherwise ACTION_OPEN_CAMERA picks the path: 2 (the default) shows
                    // the prompt, and 1 starts the camera with true and hides after 500 ms. With
                    // 1, the camera return check is also scheduled 800 ms out.
                    if (LockStyleUtils.skipsPassword(passwordStyle) ||
                            CommonUtils.isWithinMillis(prefs.getLong("UNLOCK_TIME",0L),prefs.getLong("DELAY_PASSWORD_TIME ",0L))) {
                        CameraLauncher.startCamera(LockScreenController.this.context, false);
                        hideAfterDelay(500);
                    } else {
                        int launchType = intent.getIntExtra("ACTION_OPEN_CAMERA", 2);
                        if (launchType == 2) {
                            if (lockScreen != null) {
                                lockScreen.showMessage("com.android.camera");
                            }
                        } else if (launchType == 1) {
                            CameraLauncher.startCamera(LockScreenController.this.context, true);
                            hideAfterDelay(500);
                            cameraLauncher.scheduleCameraReturn(
                                    LockScreenController.this.context, 800);
                        }
                    }
                } else if (Constants.CHANGE_WALLPAPER.equals(intent.getAction())) {
                    // While hidden, the change runs now: 1000000 recycles all wallpapers, 1000001
                    // recycles the blurred ones, and 1000002 rebuilds the blurred wallpaper only
                    // if a recycle has happened since the last rebuild. While shown, the work is
                    // deferred to hideLockScreen by clearing needsReset.
                    int changeType = intent.getIntExtra("CHANGE_WALLPAPER_TYPE", 1000000);
                    if (!isShowing) {
                        if (changeType == 1000000) {
                            wallpaperReady = true;
                            LockerUtils.recycleWallpapers(LockScreenController.this.context);
                        } else if (changeType == 1000001) {
                            wallpaperReady = true;
                            LockerUtils.recycleBlurWallpapers(LockScreenController.this.context);
                        } else if (changeType == 1000002) {
                            if (wallpaperReady) {
                                wallpaperReady = false;
                                LockerUtils.getBlurredWallpaper(LockScreenController.this.context, (Bitmap) null);
                            }
                        }
                    } else {
                        needsReset = false;
                    }
                } else if (Constants.CHANGE_ACTION.equals(intent.getAction())) {
                    // Evicts each style mask from the BitmapScaler cache and recycles it unless it
                    // is already recycled, so the next show loads fresh masks.
                    Bitmap bitmap = BitmapScaler.getInstance(LockScreenController.this.context).removeBitmap(LockerUtils.getMyPhotoMaskPath(LockerApplication.getInstance()));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = BitmapScaler.getInstance(LockScreenController.this.context).removeBitmap(LockerUtils.getMyBoyMaskPath(LockerApplication.getInstance()));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    bitmap = BitmapScaler.getInstance(LockScreenController.this.context).removeBitmap(LockerUtils.getMyGirlMaskPath(LockerApplication.getInstance()));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = BitmapScaler.getInstance(LockScreenController.this.context).removeBitmap(LockerUtils.getPuzzleMaskPath(LockerApplication.getInstance()));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    bitmap = BitmapScaler.getInstance(LockScreenController.this.context).removeBitmap(LockerUtils.getOnlineStylePath(LockerApplication.getInstance()));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                } else if (Constants.CAMERA_RETURN_LOCKER.equals(intent.getAction())) {
                    // Two-step return. A broadcast that finds a camera or home app on top arms
                    // pendingUnlock. The next one that finds something else on top cancels the
                    // scheduled return and reshows the lock screen.
                    String pkg = LockerUtils.getTopPackageName(context);
                    boolean isCamera = cameraLauncher.isCameraPackage(LockScreenController.this.context, pkg);
                    if (pendingUnlock && !isCamera) {
                        pendingUnlock = false;
                        cameraLauncher.cancelCameraReturn(LockScreenController.this.context);
                        tryShowLockScreen();
                    } else {
                        pendingUnlock = isCamera || LockerUtils.isHomePackage(LockScreenController.this.context, pkg);
                    }
                } else if (Constants.GOOGLELOGIN_RETURN_LOCKER.equals(intent.getAction())) {
                    // Reshows at most once per login, because the handled mark is set before
                    // showing.
                    if (!AccountHelper.isLoginHandled(LockScreenController.this.context)) {
                        AccountHelper.markLoginHandled(LockScreenController.this.context);
                        tryShowLockScreen();
                    }
                } else if (Constants.AUDIO_RETURN_LOCKER.equals(intent.getAction())) {
                    int mode = audioManager.getMode();
                    // Reshows once the audio mode has left the ticker's states, and stops the
                    // ticker first.
                    if (BroadcastTicker.isOtherState(mode)) {
                        silentMode.stopTicker();
                        tryShowLockScreen();
                    }
                } else if (Constants.lockscreen_ad_action.equals(intent.getAction())) {
                    int changeType = intent.getIntExtra("CHANGE_WALLPAPER_TYPE", 1000002);
                    // 1000000 stops the hourly alarm and releases the ad.
                    if (changeType == 1000000) {
                        cancelWallpaperAlarm();
                        sendEmptyMessage(1000004);
                    } else if (changeType == 1000002) {
                        boolean flag = false;
                        // inner_ad_percent is a probability compared with Math.random() in [0, 1).
                        // With 0.0 the placeholder notice never appears, with 1.0 it always does,
                        // and with 0.25 about one refresh in four shows it. Otherwise the native
                        // ad is destroyed and reloaded, and the result arrives in onAdLoaded or
                        // onAdFailed.
                        double percent = prefs.getFloat("inner_ad_percent",0.0F);
                        if (Math.random() < percent) {
                            flag = true;
                        }
                        if (flag) {
                            if (lockScreen != null) {
                                noticeData.timestamp = System.currentTimeMillis();
                                noticeData.subtitle = "title";
                                noticeData.description = "content";
                                noticeData.packageName = UUID.randomUUID().toString();
                                noticeData.actionUrl = Constants.lockscreen_ad_action;
                                noticeData.type = 3;
                                noticeData.adInfo = null;
                                lockScreen.setLockCallback(noticeData);
                                scheduleWallpaperAlarm();
                            }
                        } else {
                            if (nativeAdManager != null && instance != null) {
                                nativeAdManager.destroy();
                                nativeAdManager.load();
                            }
                        }
                    }
                } else if (Constants.update_configuration.equals(intent.getAction())) {
                    ConfigUpdater.fetchConfiguration(LockScreenController.this.context);
                } else if (Constants.SHUFFLE_WALLPAPER.equals(intent.getAction())) {
                    // 0 adds the shuffle layout and starts the view. 1 removes it, stops the view
                    // and posts the download record URL. The default -1 does nothing.
                    int shuffleAction = intent.getIntExtra("EXTRA_ACTION_SHUFFLE_WALLPAPER", -1);
                    if (0 == shuffleAction) {
                        int imageLoadBottom = intent.getIntExtra("EXTRA_ACTION_SHUFFLE_IMAGE_TOP", 0);
                        showShuffleWallpaper(imageLoadBottom);
                        if (lockScreen != null) {
                            lockScreen.onStart();
                        }
                    } else if (1 == shuffleAction) {
                        removeShuffleLayout();
                        if (lockScreen != null) {
                            lockScreen.onStop();
                        }
                        String url = intent.getStringExtra("EXTRA_SHUFFLE_WALLAPAPER_DOWNLOAD_RECORD_URL");
                        requestShuffleDownload(url);
                    }
                } else if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    // at the next start LockerApplication starts the service, and the window type is chosen
                    flags.putBoolean("SHUT_DOWN", true);
                }
            }
        }
    }

    /**
     * Runs only when WAKE_LOCK is on (default true) and the screen is off. FULL_WAKE_LOCK with
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, and ON_AFTER_RELEASE keeps it lit
     * briefly after release. The finally block releases it at once, so the lock is never held past
     * this call.
     */
    private void acquireWakeLock() {
        if (flags.getBoolean("WAKE_LOCK", true)) {
            if (!screenOn) {
                try {
                    if (wakeLock == null) {
                        wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                                .newWakeLock(PowerManager.FULL_WAKE_LOCK
                                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                        | PowerManager.ON_AFTER_RELEASE, "WEAKE_LOCK_TAG");
                    }
                    wakeLock.acquire();
                } catch (Exception e) {
                } finally {
                    if (wakeLock != null) {
                        wakeLock.release();
                    }
                }
            }
        }
    }


}
