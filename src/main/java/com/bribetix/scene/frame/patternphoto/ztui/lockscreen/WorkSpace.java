package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.lockscreen.LockscreenItem;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.receiver.BatteryMonitor;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;

/**
 * The lock screen's pages: 1 password, 2 sliding (clock, plugins, messages), 3 tools (weather and
 * news). screenOrder maps a child index to its page id. Moves between pages take (from, to)
 * indices.
 */
public abstract class WorkSpace extends ViewGroup {

    /** Told when a page is reached and while pages scroll (offset -1 to 1 from the page). */
    public interface OnInteractListener {
        void onScreenSelected(int which);

        void onScreenScrolled(int which, float offSetX);
    }

    protected SparseIntArray screenOrder = new SparseIntArray();
    protected LockPassWordCellLayout passwordLayout;
    protected SlidingCellLayout slidingLayout;
    protected WeatherAndNewsCellLayout newsLayout;
    protected OnInteractListener interactListener;
    protected int pageStyle;
    protected int unlockPasswordStyle;
    protected int pageCount;
    /** Touches on the sliding page above pluginHeight + screenMarginTb (+ the message list) stay with it. */
    protected int pluginHeight;
    protected int screenMarginTb;
    protected int messageIndex;

    public WorkSpace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pluginHeight = getResources().getDimensionPixelSize(R.dimen.lock_screen_plugin_height);
        screenMarginTb = getResources().getDimensionPixelSize(R.dimen.lock_screen_margin_tb);
    }

    /** Builds the pages for the unlock style, password style and main-screen style. */
    public abstract void setupPages(int pageStyle, int unlockPasswordStyle, int num);

    protected abstract void smoothScrollToPage(int page);

    public abstract void setCurrentPage(int page);

    public void onScrollChanged(int whichHorView, int whichVerView) {
    }

    public void layoutScreen(int pageStyle, int unlockPasswordStyle, int num) {
        setupPages(pageStyle, unlockPasswordStyle, num);
    }

    protected void clearScreens() {
        removeAllViews();
        screenOrder.clear();
        passwordLayout = null;
        slidingLayout = null;
        newsLayout = null;
    }

    protected View inflateScreen(int layoutId, int screenId) {
        View child = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(child);
        screenOrder.put(getChildCount() - 1, screenId);
        return child;
    }

    /** Within DELAY_PASSWORD_TIME of the last unlock the password is skipped, as with no password. */
    protected void resetPasswordDelay() {
        BasedPreferences prefs = new BasedPreferences(LockerApplication.getInstance());
        long delay = prefs.getLong("DELAY_PASSWORD_TIME ", 0L);
        if (delay != 0L && CommonUtils.isWithinMillis(prefs.getLong("UNLOCK_TIME", 0L), delay)) {
            unlockPasswordStyle = 0;
        }
    }

    protected void sendUnlockBroadcast() {
        if (passwordLayout != null) {
            passwordLayout.sendPkgnameBroadcast();
        }
    }

    /** Unlocks shortly after, if the password page is still the one shown then. */
    protected void scheduleUnlockBroadcast() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isCurrentScreen(1)) {
                    sendUnlockBroadcast();
                }
            }
        }, 300);
    }

    protected abstract boolean isCurrentScreen(int screenId);

    public SparseIntArray getScreenOrder() {
        return screenOrder;
    }

    public void navigateTo(int from, int to) {
        smoothScrollToPage(to);
    }

    public void switchScreen(int from, int to) {
        smoothScrollToPage(to);
    }

    public void moveScreen(int from, int to) {
        smoothScrollToPage(to);
    }

    public void resetScreens() {
        if (slidingLayout != null) {
            slidingLayout.hideKeyboard();
        }
    }

    public void setOnInteractListener(OnInteractListener listener) {
        interactListener = listener;
    }

    public void setOnMessageChangeListener(SlidingCellLayout.OnMessageChangeListener listener) {
        if (slidingLayout != null) {
            slidingLayout.setOnMessageChangeListener(listener);
        }
    }

    public void setLockState(boolean allowCamera, boolean forbidWeather) {
        if (slidingLayout != null) {
            slidingLayout.setCameraVisible(allowCamera, !forbidWeather);
        }
    }

    public void resumeSliding() {
        if (slidingLayout != null) {
            slidingLayout.showUnlockView();
        }
    }

    public void pauseSliding() {
        if (slidingLayout != null) {
            slidingLayout.resetUnlock();
        }
    }

    public void destroySliding() {
        if (slidingLayout != null) {
            slidingLayout.hideKeyboard();
        }
    }

    /** True when the tools page is shown (refresh the weather), false when an update came in. */
    public void setWeatherActive(boolean active) {
        if (newsLayout != null) {
            if (active) {
                newsLayout.refreshWeather();
            } else {
                newsLayout.reloadWeather();
            }
        }
    }

    public void setBatteryStatus(BatteryMonitor.BatteryStatus status) {
        if (slidingLayout != null) {
            slidingLayout.updateBattery(status);
        }
    }

    public void setLockscreenItem(LockscreenItem item) {
        if (slidingLayout != null) {
            slidingLayout.addNewsItems(item);
        }
    }

    /** A message was removed: the list hides when empty and the height is reported again. */
    public void notifyMessage(String packageId) {
        if (slidingLayout != null) {
            slidingLayout.updateSearchResults(packageId);
        }
    }

    public void updateMessageState(int height, boolean hasMessage) {
        messageIndex = height;
        if (slidingLayout != null) {
            slidingLayout.setHasMessage(hasMessage);
        }
    }

    /** Asks for the password before the app (package) is opened: shows the password page. */
    public void setMessagePackage(String packageName) {
        if (passwordLayout != null) {
            passwordLayout.setMsgPkgname(packageName);
            smoothScrollToPage(screenOrder.indexOfValue(1));
        }
    }

    public void clearMessagePackage() {
        if (passwordLayout != null) {
            passwordLayout.setMsgPkgname("");
        }
    }

    public SlidingCellLayout getSlidingCellLayout() {
        return slidingLayout;
    }
}
