/*
 * Singleton that shows a full-screen dimmed overlay window with a boost animation and an ad,
 * driven by integer message codes sent through its WindowHandler. Code 196609 inflates and adds
 * the view; when its progress finishes, checkAdTask polls every 1.5 s for a native ad from
 * adLoader, and once one is found, 196610 binds it into the view. Close or back posts 393225,
 * which removes the view and resets all ad state; 196612 only resets and 196613 only removes. A
 * memPercent of -1 makes the animation fall back to defaultPercent.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.ztui.WeakHandler;
import com.bribetix.scene.frame.patternphoto.ztui.WindowAdView;

public class WindowAdManager {
    private static final String TAG = WindowAdManager.class.getName();
    private static WindowAdManager instance;

    private WindowHandler handler;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private WindowAdView adView;
    private boolean isShowing = false;

    private int memPercent;
    private int defaultPercent;
    private int adType = 1;
    private AdManager adLoader;

    private com.pingstart.adsdk.h.a_2 pingAd;
    private com.talvivia.android.lib.ad.interstitial.ViewClickListener adSession;
    private boolean isAdReady = false;

    /**
     * Runs tryLoadAd, which reposts this task itself until an ad is found.
     */
    private final Runnable checkAdTask = new Runnable() {
        @Override
        public void run() {
            tryLoadAd();
        }
    };

    private WindowAdManager() {
        handler = new WindowHandler(this);
        initWindowParams();
    }

    /**
     * Double-checked creation under the class lock; the constructor also builds the window
     * parameters.
     */
    public static WindowAdManager getInstance() {
        if (instance == null) {
            synchronized (WindowAdManager.class) {
                if (instance == null) {
                    instance = new WindowAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Inflates a new view with the application context on each show. With adType 1 the view shows
     * the memory percentage and polling waits for the progress callback; any other type hides the
     * finished layout and starts polling at once.
     */
    private void createAdView() {
        adView = (WindowAdView) LayoutInflater.from(LockerApplication.getInstance()).inflate(
                R.layout.layout_mobile_clean_result, null);
        if (adType == 1) {
            adView.setCleanMemPercent(memPercent);
        } else {
            adView.hideFinishedLayout();
            tryLoadAd();
        }
        adView.setListener(new WindowAdView.AdEventListener() {
            @Override
            public void onCloseClicked() {
                postMessage(393225);
            }

            @Override
            public void onFinishClicked() {
            }

            @Override
            public void onProgressComplete() {
                // Restarts polling one second after the animation, removing any pending run first
                // so only one poll chain exists.
                if (adType == 1) {
                    handler.removeCallbacks(checkAdTask);
                    handler.postDelayed(checkAdTask, 1000L);
                }

            }

            @Override
            public void onBackPressed() {
                postMessage(393225);
            }
        });
    }

    public void setAdLoader(AdManager adLoader) {
        this.adLoader = adLoader;
    }

    public AdManager getAdLoader() {
        return adLoader;
    }


    public void setAdSources(com.pingstart.adsdk.h.a_2 pingAd, com.talvivia.android.lib.ad.interstitial.ViewClickListener adSession) {
        this.pingAd = pingAd;
        this.adSession = adSession;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void postMessage(int eventType) {
        if (handler != null) {
            handler.sendEmptyMessage(eventType);
        }
    }

    /**
     * The isShowing and parent checks keep the same view from being added twice.
     */
    private void showAdView() {
        if (isShowing) {
            return;
        }
        createAdView();
        if (adView == null || adView.getParent() != null) {
            return;
        }
        windowManager.addView(adView, layoutParams);
        isShowing = true;
        if (memPercent != -1) {
            adView.startBoostAnimation(memPercent);
        } else {
            adView.startBoostAnimation(defaultPercent);
        }
    }

    /**
     * Runs on 196610 once tryLoadAd has found an ad; with adType 1 it also registers this manager
     * as the loader's callback.
     */
    private void bindAdViews() {
        adView.loadAd(pingAd, adSession);
        if (adType == 1) {
            adView.attachToAdView(adLoader);
            adLoader.setCallback(this);
        } else {
            adView.attachNativeAd(adSession);
        }
        adView.slideOutFinishedLayout();

    }

    private void onIdle() {
    }

    /**
     * Drops pending bind messages and the poll before destroying the loader and session, so
     * nothing binds into a torn-down view; adType goes back to 1 for the next show.
     */
    private void resetState() {
        removeAdView();
        handler.removeMessages(196610);
        handler.removeCallbacks(checkAdTask);
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        if (adSession != null) {
            adSession.destroy();
            adSession = null;
        }
        if (pingAd != null) {
            pingAd = null;
        }
        adType = 1;
        isShowing = false;
        isAdReady = false;
    }

    /**
     * Does nothing if the view is not attached; otherwise the view is recycled and dropped, so the
     * next show inflates a new one.
     */
    private void removeAdView() {
        if (adView == null || adView.getParent() == null) {
            return;
        }
        windowManager.removeView(adView);
        isShowing = false;
        adView.recyclePreview();
        adView = null;
    }

    /**
     * With adType 1 the ad is fetched from adLoader on each try. If one is found, 196610 is posted
     * and polling stops; if not, it retries in 1.5 s. An exception or OutOfMemoryError is
     * swallowed without a retry, which ends the polling.
     */
    private void tryLoadAd() {
        try {
            if (adType == 1 && adLoader != null) {
                pingAd = adLoader.getNativeAd();
            }
            if (pingAd != null) {
                isAdReady = true;
                postMessage(196610);
                handler.removeCallbacks(checkAdTask);
            } else {
                handler.postDelayed(checkAdTask, 1500L);
            }

        } catch (Exception ex) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * A value of -1 changes only memPercent and keeps the last real value for showAdView, so
     * calling with 42 and then -1 animates with 42.
     */
    public void setMemPercent(int cleanPercent) {
        if (cleanPercent != -1) {
            defaultPercent = cleanPercent;
            memPercent = cleanPercent;
        } else {
            memPercent = cleanPercent;
        }
    }

    /**
     * Requests placement "1692" with this manager as the callback; does nothing without a loader.
     */
    public void reportShown() {
        if (adLoader != null) {
            adLoader.setCallback(this);
            adLoader.loadPlacement("1692");
        }
    }

    /**
     * The window type depends on the API level: TYPE_PHONE from 24, TYPE_TOAST from 19 to 23, and
     * TYPE_SYSTEM_ALERT below that. The window fills the screen, is translucent and dims what is
     * behind it to 40%.
     */
    private void initWindowParams() {
        windowManager = (WindowManager) LockerApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 19) {
            if (Build.VERSION.SDK_INT >= 24) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.4F;
        layoutParams.windowAnimations = R.style.Theme_Dialog_Anim;
    }

    public static class WindowHandler extends WeakHandler {

        public WindowHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void onMessage(Object owner, Message msg) {
            // A null owner means the manager is gone, so the message is ignored. Code 393225 falls
            // through to 196612, removing the view and then resetting; 196611 calls onIdle, which
            // does nothing.
            if (owner != null) {
                switch (msg.what) {
                    case 393225:
                        ((WindowAdManager) owner).removeAdView();
                        // fall through
                    case 196612:
                        ((WindowAdManager) owner).resetState();
                        break;
                    case 196613:
                        ((WindowAdManager) owner).removeAdView();
                        break;
                    case 196609:
                        ((WindowAdManager) owner).showAdView();
                        break;
                    case 196610:
                        ((WindowAdManager) owner).bindAdViews();
                        break;
                    case 196611:
                        ((WindowAdManager) owner).onIdle();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
