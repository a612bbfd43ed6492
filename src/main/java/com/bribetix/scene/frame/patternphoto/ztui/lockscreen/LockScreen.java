/*
 * Shows a lock screen wallpaper, optionally blurred by a stored level, plus a second, stronger
 * blurred copy used as an overlay whose alpha follows workspace scrolling and search interaction.
 * After inflation it finds its child views, starts the wallpaper load and registers itself as the
 * workspace's interaction listener. updateState must then be called to lay out the screens,
 * register the message listener and decide the camera and weather flags. Blurred bitmaps are
 * shared through the BitmapScaler cache under two keys, one for the background blur and one for
 * the overlay blur. The workspace sits in a static field, so every method here reaches the
 * workspace of the most recently inflated instance.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapBlurUtils;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.receiver.BatteryMonitor;
import com.bribetix.scene.frame.patternphoto.util.CameraLauncher;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.lockscreen.DragViewLayout;
import com.bribetix.scene.frame.patternphoto.lockscreen.LockscreenItem;
import com.bribetix.scene.frame.patternphoto.ztui.PolicyUtils;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

import java.io.File;

public class LockScreen extends FrameLayout implements SlidingCellLayout.OnMessageChangeListener, WorkSpace.OnInteractListener {

    private static final String TAG = LockScreen.class.getSimpleName();

    /**
     * True once the search page has moved past position 0 and false again when results return to
     * position 0; it decides whether the overlay is forced opaque and whether the mask shows.
     */
    private boolean interacting = false;
    /**
     * Set only when an overlay bitmap has actually been shown, so setBlurAlpha does nothing until
     * then.
     */
    private boolean blurReady = false;

    private Context context;
    /**
     * Static and reassigned by each inflation, which lets the static setCameraAllowed reach it
     * without an instance.
     */
    public static WorkSpace workSpace;
    private DragViewLayout dragLayout;

    private RecyclingImageView maskView;
    private RecyclingImageView backgroundView;
    private RecyclingImageView blurView;

    private String wallpaperPath;
    private SettingsStore preferences;
    private BasedPreferences settings;
    /**
     * Set to 0 here and not reassigned in this class, so the screenIndex == 0 checks below pass.
     */
    private int screenIndex;

    private FrameLayout toastView;
    private AnimatorSet toastAnimator;
    private boolean toastShowing = false;
    /**
     * Set by showMessage and cleared when the screen with id 2 is selected; while set,
     * setBlurAlpha inverts the overlay alpha.
     */
    private boolean messageShown;
    private boolean blurEnabled = true;

    private Handler handler = new Handler();

    /**
     * The blur flag and wallpaper path are read once here and fixed for the life of the view, so a
     * later change to either setting needs a new instance.
     */
    public LockScreen(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context.getApplicationContext();

        preferences = new SettingsStore(LockerApplication.getInstance());
        settings = new BasedPreferences(LockerApplication.getInstance());
        screenIndex = 0;

        blurEnabled = preferences.getBoolean("VISUAL_BLUR", true);

        // Uses the stored background file only if it exists on disk at construction time,
        // otherwise the bundled asset wallpaper.
        if ((new File(LockerUtils.getBackgroundPath(LockerApplication.getInstance())).exists())) {
            wallpaperPath = LockerUtils.getBackgroundPath(LockerApplication.getInstance());
        } else {
            wallpaperPath = "file:///android_asset/wallpaper/default_wallpaper2.png";
        }
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so the lookups and the wallpaper load that
        // findViews starts must come after super.onFinishInflate; the load therefore begins before
        // updateState is called.
        super.onFinishInflate();
        findViews();
        bindListeners();
    }

    @Override
    protected void onAttachedToWindow() {
        // Black fills the view behind the wallpaper until the asynchronous load delivers a bitmap.
        setBackgroundColor(Color.BLACK);
        super.onAttachedToWindow();
    }

    private void findViews() {
        this.backgroundView = (RecyclingImageView) findViewById(R.id.background_bg);
        this.blurView = (RecyclingImageView) findViewById(R.id.background_blur);
        this.maskView = (RecyclingImageView) findViewById(R.id.image_mask);
        workSpace = (WorkSpace) findViewById(R.id.workspace);
        this.dragLayout = (DragViewLayout) findViewById(R.id.dragview);

        loadWallpaper();
    }

    private void bindListeners() {
        workSpace.setOnInteractListener(this);
    }

    public void updateState(int layout, int width, int height) {
        // Screens are laid out before the message listener is registered and before the lock flags
        // are applied.
        workSpace.layoutScreen(layout, width, height);
        workSpace.setOnMessageChangeListener(this);

        boolean isCameraHide = settings.getBoolean("NOT_SHOW_CAMERA", false);

        boolean blockCamera = false;
        // Blocks the camera on Lollipop or later when no secure camera is available, or whenever
        // LockerUtils reports a version newer than 5.1.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !CameraLauncher.hasSecureCamera(this.context))
                || LockerUtils.isNewerThanAndroid51()) {
            blockCamera = true;
        }

        boolean unableToUseCamera = false;

        // Dragging to the camera is refused if any one of policy, the user's hide setting or the
        // version block applies; e.g. hide off, policy off, blockCamera true gives a refused drag.
        if (PolicyUtils.isPolicyEnforced() || isCameraHide || blockCamera) {
            unableToUseCamera = true;
        }
        dragLayout.setNotAllowDragCamera(unableToUseCamera);

        // The two workspace flags use different inputs: allowCamera follows only the user's hide
        // setting, while forbidWeather follows policy and the version block but ignores the hide
        // setting.
        boolean allowCamera = !isCameraHide;
        boolean forbidWeather = (PolicyUtils.isPolicyEnforced() || blockCamera);

        workSpace.setLockState(allowCamera, forbidWeather);
    }

    /**
     * Applies a freshly chosen wallpaper: it replaces both cached blurs instead of reusing them,
     * recycling the old cached bitmap under each key before storing the new one.
     */
    public void applyWallpaperBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int blurLevel = settings.getInt("BACKGROUND_BLUR_PROGRESS", 0);
            // Integer division turns the 0–100 style progress into a radius, e.g. 25 gives 2 and 9
            // gives 0, so any value below 10 shows the wallpaper unblurred.
            final int realBlurLvl = blurLevel / 10;

            if (realBlurLvl >= 1) {
                Bitmap bgBlurBitmap = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap("KEY_WALLPAPER_BG_BLUR");
                if (bgBlurBitmap != null && !bgBlurBitmap.isRecycled()) {
                    bgBlurBitmap.recycle();
                }
                Bitmap tempBlurBitmap = BitmapBlurUtils.blurWithRadius(bitmap, realBlurLvl);
                if (tempBlurBitmap != null && !tempBlurBitmap.isRecycled()) {
                    BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap("KEY_WALLPAPER_BG_BLUR", tempBlurBitmap);
                    backgroundView.setImageBitmap(tempBlurBitmap);

                    if (blurEnabled) {
                        Bitmap statusBlurBitmap = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap("KEY_WALLPAPER_BLUR");
                        if (statusBlurBitmap != null && !statusBlurBitmap.isRecycled()) {
                            statusBlurBitmap.recycle();
                        }
                        // The overlay is blurred from the already blurred background, not from the
                        // original, so it is always at least as soft as the background.
                        Bitmap statusTempBlurBitmap = BitmapBlurUtils.blur(tempBlurBitmap);
                        if (statusTempBlurBitmap != null && !statusTempBlurBitmap.isRecycled()) {
                            BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap("KEY_WALLPAPER_BLUR", statusTempBlurBitmap);
                            setBlurBitmap(statusTempBlurBitmap);
                        }
                    }
                }
            } else {
                // With no background blur the original bitmap is displayed and also serves as the
                // overlay source.
                backgroundView.setImageBitmap(bitmap);

                if (blurEnabled) {
                    Bitmap statusBlurBitmap = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap("KEY_WALLPAPER_BLUR");
                    if (statusBlurBitmap != null && !statusBlurBitmap.isRecycled()) {
                        statusBlurBitmap.recycle();
                    }
                    Bitmap statusTempBlurBitmap = BitmapBlurUtils.blur(bitmap);
                    if (statusTempBlurBitmap != null && !statusTempBlurBitmap.isRecycled()) {
                        BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap("KEY_WALLPAPER_BLUR", statusTempBlurBitmap);
                        setBlurBitmap(statusTempBlurBitmap);
                    }
                }
            }
        }
    }

    /**
     * Initial load, which prefers cached blurs and computes a blur only when the cache entry is
     * missing or recycled, so results stored by an earlier instance are reused without
     * recomputation.
     */
    private void loadWallpaper() {
        if (!TextUtils.isEmpty(wallpaperPath)) {
            // Decodes at full screen size; the callback receives the loaded bitmap and may replace
            // what the loader put into backgroundView.
            BitmapScaler.getInstance(context).displayWithCallback(wallpaperPath, backgroundView, ScreenConfig.getInstance().screenWidth, ScreenConfig.getInstance().screenHeight, true, new BitmapScaler.BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // Reads the blur level through a new BasedPreferences built from the
                    // application context instead of the settings field.
                    BasedPreferences preferences = new BasedPreferences(context);

                    int blurLevel = preferences.getInt("BACKGROUND_BLUR_PROGRESS", 0);
                    final int realBlurLvl = blurLevel / 10;
                    Bitmap bgBlurBitmap = null;

                    if (realBlurLvl >= 1) {
                        bgBlurBitmap = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap("KEY_WALLPAPER_BG_BLUR");
                        if (bgBlurBitmap != null && !bgBlurBitmap.isRecycled()) {
                            backgroundView.setImageBitmap(bgBlurBitmap);
                        } else if (bitmap != null && !bitmap.isRecycled()) {
                            bgBlurBitmap = BitmapBlurUtils.blurWithRadius(bitmap, realBlurLvl);
                            if (bgBlurBitmap != null && !bgBlurBitmap.isRecycled()) {
                                BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap("KEY_WALLPAPER_BG_BLUR", bgBlurBitmap);
                                backgroundView.setImageBitmap(bgBlurBitmap);
                            }
                        }


                        // The overlay is built only if a background blur exists, whether taken
                        // from the cache or just computed; if both paths fail, no overlay is set
                        // and blurReady stays false.
                        if (blurEnabled && bgBlurBitmap != null && !bgBlurBitmap.isRecycled()) {
                            Bitmap statusBlurBitmap = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap("KEY_WALLPAPER_BLUR");
                            if (statusBlurBitmap != null && !statusBlurBitmap.isRecycled()) {
                                setBlurBitmap(statusBlurBitmap);
                            } else {
                                Bitmap statusTempBlurBitmap = BitmapBlurUtils.blur(bgBlurBitmap);
                                if (statusTempBlurBitmap != null && !statusTempBlurBitmap.isRecycled()) {
                                    BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap("KEY_WALLPAPER_BLUR", statusTempBlurBitmap);
                                    setBlurBitmap(statusTempBlurBitmap);
                                }
                            }
                        }
                    } else {
                        if (blurEnabled) {
                            Bitmap statusTempBlurBitmap = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap("KEY_WALLPAPER_BLUR");
                            if (statusTempBlurBitmap != null && !statusTempBlurBitmap.isRecycled()) {
                                setBlurBitmap(statusTempBlurBitmap);
                            } else if (bitmap != null && !bitmap.isRecycled()) {
                                statusTempBlurBitmap = BitmapBlurUtils.blur(bitmap);
                                if (statusTempBlurBitmap != null && !statusTempBlurBitmap.isRecycled()) {
                                    BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap("KEY_WALLPAPER_BLUR", statusTempBlurBitmap);
                                    setBlurBitmap(statusTempBlurBitmap);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reloads the same wallpaperPath chosen in the constructor; unlike loadWallpaper, without
     * background blur it always recomputes the overlay, and with blur it reuses a cached
     * background blur as is and rebuilds the overlay only when the background blur was newly
     * computed.
     */
    public void reloadWallpaper() {
        if (!TextUtils.isEmpty(wallpaperPath)) {
            BitmapScaler.getInstance(context).displayWithCallback(wallpaperPath, backgroundView, ScreenConfig.getInstance().screenWidth, ScreenConfig.getInstance().screenHeight, true, new BitmapScaler.BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    int blurLevel = settings.getInt("BACKGROUND_BLUR_PROGRESS", 0);
                    final int realBlurLvl = blurLevel / 10;
                    Bitmap bgBlurBitmap = null;

                    if (realBlurLvl >= 1) {
                        bgBlurBitmap = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap("KEY_WALLPAPER_BG_BLUR");
                        if (bgBlurBitmap != null && !bgBlurBitmap.isRecycled()) {
                            backgroundView.setImageBitmap(bgBlurBitmap);
                        } else if (bitmap != null && !bitmap.isRecycled()) {
                            bgBlurBitmap = BitmapBlurUtils.blurWithRadius(bitmap, realBlurLvl);
                            if (bgBlurBitmap != null && !bgBlurBitmap.isRecycled()) {
                                BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap("KEY_WALLPAPER_BG_BLUR", bgBlurBitmap);
                                backgroundView.setImageBitmap(bgBlurBitmap);

                                if (blurEnabled) {
                                    Bitmap statusBlurBitmap = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap("KEY_WALLPAPER_BLUR");
                                    if (statusBlurBitmap != null && !statusBlurBitmap.isRecycled()) {
                                        statusBlurBitmap.recycle();
                                    }
                                    Bitmap statusTempBlurBitmap = BitmapBlurUtils.blur(bgBlurBitmap);
                                    if (statusTempBlurBitmap != null && !statusTempBlurBitmap.isRecycled()) {
                                        BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap("KEY_WALLPAPER_BLUR", statusTempBlurBitmap);
                                        setBlurBitmap(statusTempBlurBitmap);
                                    }
                                }
                            }
                        }
                    } else {
                        if (blurEnabled && bitmap != null && !bitmap.isRecycled()) {
                            Bitmap statusBlurBitmap = BitmapScaler.getInstance(LockerApplication.getInstance()).getBitmap("KEY_WALLPAPER_BLUR");
                            if (statusBlurBitmap != null && !statusBlurBitmap.isRecycled()) {
                                statusBlurBitmap.recycle();
                            }
                            Bitmap statusTempBlurBitmap = BitmapBlurUtils.blur(bitmap);
                            if (statusTempBlurBitmap != null && !statusTempBlurBitmap.isRecycled()) {
                                BitmapScaler.getInstance(LockerApplication.getInstance()).putBitmap("KEY_WALLPAPER_BLUR", statusTempBlurBitmap);
                                setBlurBitmap(statusTempBlurBitmap);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Starting the overlay at alpha 0 keeps it invisible until scrolling or search interaction
     * raises it through setBlurAlpha.
     */
    private void setBlurBitmap(Bitmap bitmap) {
        if (this.blurView != null && bitmap != null && !bitmap.isRecycled()) {
            blurReady = true;
            this.blurView.setImageBitmap(bitmap);
            this.blurView.setAlpha(0f);
        }
    }

    /**
     * The alpha is the scroll fraction. Not interacting, the overlay takes it directly;
     * interacting, it is forced to 1. With a message shown the overlay becomes 1 − alpha instead,
     * e.g. 0.3 gives 0.7. The mask shows 1 − alpha only while interacting and is cleared
     * otherwise.
     */
    private void setBlurAlpha(float alpha) {
        if (blurReady) {
            try {
                if (blurView != null) {
                    if (!interacting) {
                        blurView.setAlpha(alpha);
                    } else {
                        if (blurView.getAlpha() < 1f) {
                            blurView.setAlpha(1f);
                        }
                    }

                    if (screenIndex == 0 && dragLayout != null && messageShown) {
                        blurView.setAlpha(1 - alpha);
                    }
                }

                if (maskView != null) {
                    if (interacting) {
                        maskView.setAlpha(1 - alpha);
                    } else if (maskView.getAlpha() > 0f) {
                        maskView.setAlpha(0f);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only forwards to the workspace, so calls made before inflation are silently ignored.
     */
    public void onResume() {
        if (workSpace != null) {
            workSpace.resumeSliding();
        }
    }

    public void onPause() {
        if (workSpace != null) {
            workSpace.pauseSliding();
        }
    }

    /**
     * Forwards the flag to the workspace's setWeatherActive and does nothing before any LockScreen
     * has been inflated.
     */
    public static void setCameraAllowed(boolean allowed) {
        if (workSpace != null) {
            workSpace.setWeatherActive(allowed);
        }
    }

    @Override
    public void onScreenSelected(int which) {
        if (workSpace != null && workSpace.getScreenOrder().size() > 0) {
            long selectedScreen = workSpace.getScreenOrder().get(which);
            if (selectedScreen == 2L) {
                if (screenIndex == 0) {
                    setBlurAlpha(0f);
                }
                workSpace.clearMessagePackage();
                messageShown = false;
            } else {
                workSpace.destroySliding();
                if (screenIndex == 0) {
                    setBlurAlpha(1f);
                }
                if (selectedScreen == 3L) {
                    setCameraAllowed(true);
                }
            }

            if (dragLayout != null) {
                // The drag layout receives the screen id, not the position, narrowed from long to
                // int.
                dragLayout.setCurrentScreen((int) selectedScreen);
                dragLayout.setWorkSpaceScrollState(false);
            }
        }
    }

    @Override
    public void onScreenScrolled(int which, float offSetX) {
        // Taking the absolute offset makes scrolling in either direction raise the overlay alike.
        setBlurAlpha(Math.abs(offSetX));
    }

    public void setLockCallback(LockscreenItem lockCallback) {
        if (workSpace != null) {
            workSpace.setLockscreenItem(lockCallback);
        }
    }

    /**
     * Unlike showMessage, this leaves messageShown untouched, so the overlay alpha is not
     * inverted.
     */
    public void setMessageText(String message) {
        if (workSpace != null) {
            workSpace.notifyMessage(message);
        }
    }


    @Override
    public void onSearchPageChanged(int position, int count) {
        if (position > 0) {
            interacting = true;
            if (position == 1) {
                fadeIn(blurView);
            }
        }
        setMessageChange(count);
    }

    @Override
    public void onSearchResultsChanged(int position, int count) {
        if (position == 0) {
            interacting = false;
            if (blurView != null) {
                fadeOut(blurView);
            }
        }
        setMessageChange(count);
    }

    @Override
    public void onPageHeightChanged(int count) {
        setMessageChange(count);
    }

    /**
     * Passes the count and interaction state on to the workspace, then shows or hides the dimming
     * mask.
     */
    private void setMessageChange(int count) {
        if (workSpace != null) {
            workSpace.updateMessageState(count, interacting);
        }

        if (interacting) {
            // The mask must be visible before its fade-in starts; on the other branch the fade-out
            // is started and the view is set invisible in the same call.
            maskView.setVisibility(View.VISIBLE);
            fadeIn(maskView);
        } else {
            fadeOut(maskView);
            maskView.setVisibility(View.INVISIBLE);
        }
    }

    public void setBatteryStatus(BatteryMonitor.BatteryStatus status) {
        if (workSpace != null) {
            workSpace.setBatteryStatus(status);
        }
    }

    /**
     * Only detaches the bitmaps from the two views without recycling them, so the copies held in
     * the BitmapScaler cache stay usable; exceptions are swallowed.
     */
    public void clearBitmaps() {
        try {
            if (backgroundView != null) {
                backgroundView.setImageBitmap(null);
            }
            if (blurView != null) {
                blurView.setImageBitmap(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Always animates from 0, so a view at alpha 0.6 first drops to 0 and then rises over 500 ms;
     * a fully opaque view is left alone.
     */
    private void fadeIn(final View view) {
        if (view != null && view.getAlpha() < 1f) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            fadeIn.setDuration(500L);
            fadeIn.setInterpolator(new LinearInterpolator());
            fadeIn.start();
        }
    }

    /**
     * Mirror of fadeIn: a partly visible view jumps to 1 before fading to 0, and a fully
     * transparent one is skipped.
     */
    private void fadeOut(final View view) {
        if (view != null && view.getAlpha() > 0f) {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
            fadeOut.setDuration(500L);
            fadeOut.setInterpolator(new LinearInterpolator());
            fadeOut.start();
        }
    }

    /**
     * Simulates Android style Toast
     *
     * @param intMsg Message resource ID
     */
    public synchronized void showToast(@StringRes final int intMsg) {
        try {
            // Inflated once without a parent and reused for every later toast.
            if (toastView == null) {
                toastView = (FrameLayout) LayoutInflater
                        .from(context).inflate(R.layout.layout_lockscreen_toast, null);
            }
            // Cancelling an Animator also calls onAnimationEnd, which removes the toast view, so
            // the new run can add it again without it already having a parent.
            if (toastShowing) {
                if (toastAnimator != null) {
                    toastAnimator.cancel();
                    toastAnimator = null;
                }
            }
            TextView text = (TextView) toastView.findViewById(R.id.toast);
            text.setText(intMsg);

            // Fade in 300 ms, hold 800 ms through the start delay, fade out 300 ms: about 1.4 s in
            // total.
            ObjectAnimator animIn = ObjectAnimator.ofFloat(text, "alpha", 0.0f, 1.0f);
            animIn.setDuration(300);
            ObjectAnimator animOut = ObjectAnimator.ofFloat(text, "alpha", 1.0f, 0.0f);
            animOut.setDuration(300);
            animOut.setStartDelay(800);

            toastAnimator = new AnimatorSet();
            toastAnimator.playSequentially(animIn, animOut);
            toastAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    toastShowing = false;
                    if (toastView != null) {
                        LockScreen.this.removeView(toastView);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                    // The view is added as the animation starts and removed when it ends or is
                    // cancelled, keeping at most one toast attached.
                    toastShowing = true;
                    if (toastView != null) {
                        LockScreen.this.addView(toastView);
                    }
                }
            });
            toastAnimator.start();
        } catch (Exception ignored) {
        }

    }

    /**
     * Besides passing the message on, this sets messageShown, which makes setBlurAlpha invert the
     * overlay alpha.
     */
    public void showMessage(String message) {
        if (workSpace != null) {
            workSpace.setMessagePackage(message);
            messageShown = true;
        }
    }

    public void onStart() {
        // The shuffle wallpaper control is hidden between onStart and onStop and shown again once
        // stopped.
        if (dragLayout != null) {
            dragLayout.hideShuffleWallpaper();
        }
    }

    public void onStop() {
        if (dragLayout != null) {
            dragLayout.showShuffleWallpaper();
        }
    }
}
