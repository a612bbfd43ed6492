/*
 * Shows a lock-screen overlay that picks the next wallpaper from a shared list, loads it with
 * Glide, applies it to the LockScreen, and offers to save it. Layout starts a looping entry
 * animation, and the Glide target's success or failure ends it with an exit animation. Success
 * slides up a result panel; the download button saves the bitmap on a background task that posts
 * its result to UiHandler. Timeouts also go through UiHandler. The entry and exit animations each
 * run at most once per instance, guarded by animationStarted and exiting. The list and cursor live
 * in static LockerApplication fields shared by every instance.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallPaper;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallpaperStorage;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.loader.WallpaperLoader;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.bribetix.scene.frame.patternphoto.ztui.WeakHandler;

import java.io.File;
import java.util.List;

/**
 * Lock screen overlay that loads and shows a random wallpaper.
 */
public class ShuffleWallpaperLayout extends FrameLayout implements
        View.OnClickListener, WallpaperLoader.WallpaperLoadListener {

    /**
     * Message codes handled by UiHandler: load timeout shows a stop message, download timeout
     * calls cancelLoading, and downloaded carries the saved small-wallpaper path.
     */
    private static final int MSG_WALLPAPER_LOAD_TIMEOUT = 1001;
    private static final int MSG_WALLPAPER_DOWNLOAD_TIMEOUT = 1002;
    private static final int MSG_WALLAPER_DOWNLOADED = 1003;
    private Context context;
    private RecyclingImageView loadImage, blurImage;
    private LinearLayout resultLayout;
    private RecyclingImageView backButton, downloadButton;
    private WallpaperLoader wallpaperLoader;
    private ScreenConfig screenParams;
    private LockScreen lockScreen;
    /**
     * Set on the first layout so the entry animation starts once, although onLayout runs on every
     * layout pass.
     */
    private boolean animationStarted = false;
    /**
     * Set when the exit animation starts; it blocks a second exit and makes the Glide target
     * ignore bitmaps that arrive afterwards.
     */
    private boolean exiting = false;
    private WallpaperTarget bitmapTarget;
    /**
     * Filled by the Glide target; LoadWallpaperTask saves only when it is non-null and not
     * recycled.
     */
    private Bitmap loadedBitmap;
    /**
     * Entry last passed to loadBlurImage; its fileName names the saved files and its previewPath
     * goes into the download-record broadcast.
     */
    private WallPaper wallPaper;
    private UiHandler handler;
    private LoadWallpaperTask loadTask;
    /**
     * Top edge given to loadImage in onLayout, and the start point of its upward slide to
     * mid-screen.
     */
    private int loadImageBottom;
    /**
     * Kept so the exit animation and detach can cancel it; its infinite rotations mean it never
     * ends by itself.
     */
    private AnimatorSet loadAnimator;

    private SettingsStore preferences;

    public ShuffleWallpaperLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.screenParams = ScreenConfig.getInstance();
        // The application context is given to the loader, and this view receives the list
        // callbacks.
        this.wallpaperLoader = new WallpaperLoader(context.getApplicationContext());
        this.wallpaperLoader.setListener(this);
        preferences = new SettingsStore((context));
        downloadManager = new BasedPreferences(this.context);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // One screen-sized target is reused for every Glide request, so clearGlideRequest can
        // cancel whichever request is in flight.
        this.bitmapTarget = new WallpaperTarget(this.screenParams.screenWidth,
                this.screenParams.screenHeight);
        this.handler = new UiHandler(this);

    }

    /**
     * Later methods use these children without null checks, so the inflated layout must contain
     * all five ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.loadImage = (RecyclingImageView) this
                .findViewById(R.id.load_image);
        this.blurImage = (RecyclingImageView) this
                .findViewById(R.id.load_blur_image);
        this.resultLayout = (LinearLayout) this
                .findViewById(R.id.result_layout);
        this.backButton = (RecyclingImageView) this.findViewById(R.id.back);
        this.downloadButton = (RecyclingImageView) this
                .findViewById(R.id.download);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sends the start broadcast (action code 1 is the record, 2 is start) on every attach,
        // before click listeners are wired.
        sendShuffleStartBroadcast();

        this.blurImage.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);

    }

    /**
     * Cancels the entry animation, the pending Glide request and the loader, so no callback can
     * drive animations on a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.loadAnimator != null) {
            this.loadAnimator.removeAllListeners();
            this.loadAnimator.cancel();
        }
        clearGlideRequest();
        if (this.wallpaperLoader != null) {
            this.wallpaperLoader.cancel();
            this.wallpaperLoader = null;
        }
    }

    private int touchSlop;
    private int downX;
    private int downY;
    private boolean tapPending;

    // let taps reach the children, intercept everything else
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        // DOWN is never intercepted, so children can receive the tap. The position is stored for
        // the slop test.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            tapPending = true;
            downX = x;
            downY = y;
            return false;

        case MotionEvent.ACTION_MOVE:
            // The gesture stays a tap only while both axes move less than touchSlop; for example,
            // with a slop of 24, a move of 10 px across and 30 px down is intercepted.
            final int xDiff = Math.abs(x - downX);
            final int yDiff = Math.abs(y - downY);
            if (xDiff < touchSlop && yDiff < touchSlop) {
                return false;
            }

            tapPending = false;
            break;

        // An UP that ends a tap is passed to the child; otherwise it falls through to default and
        // is intercepted.
        case MotionEvent.ACTION_UP:
            if (tapPending) {
                return false;
            }

        default:
            tapPending = false;
            break;

        }

        return true;
    }

    /**
     * Consumes every event that reaches this layout, so touches do not fall through to views
     * beneath the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The blur image cancels only after the entry animation has begun and before any exit.
        // Clearing the request first stops a late bitmap, and the failure exit ends with the empty
        // download record.
        if (id == R.id.load_blur_image) {
            if (this.animationStarted && !this.exiting) {
                clearGlideRequest();
                startExitAnimation(false);
            }
        } else if (id == R.id.back) {
            // Back reloads the lock-screen wallpaper, while download starts the save task; both
            // happen inside hideResultLayout.
            hideResultLayout(true);
        } else if (id == R.id.download) {
            hideResultLayout(false);
        }
    }

    /**
     * Read on the next layout pass, so it must be set before layout to affect where the entry
     * animation starts.
     */
    public void setLoadImageBottom(int bottom) {
        this.loadImageBottom = bottom;
    }

    public void setLockScreen(LockScreen lockScreen) {
        this.lockScreen = lockScreen;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // loadImage is moved so its top is at loadImageBottom, and blurImage so its top is at half
        // the screen height; each keeps its measured height. With a 1920 px screen, blurImage's
        // top is at 960.
        if (this.loadImage != null) {
            this.loadImage.layout(this.loadImage.getLeft(), this.loadImageBottom, this.loadImage.getRight(),
                    this.loadImageBottom + this.loadImage.getMeasuredHeight());

            this.blurImage.layout(this.blurImage.getLeft(), this.screenParams.screenHeight / 2, this.blurImage.getRight(),
                    this.screenParams.screenHeight / 2 + this.blurImage.getMeasuredHeight());

            startEnterAnimation();
        }
    }

    /**
     * Plays a slide, then a scale pulse of 1 to 2 to 1.5, then a looping group. The slide goes
     * from 0 to screenHeight/2 - loadImageBottom, so with 1920 and 1500 it moves up 540 px. In the
     * group both images spin one turn per 600 ms forever; loadImage fades out after 300 ms, and
     * blurImage fades in over 400 ms after 100 ms.
     */
    private void startEnterAnimation() {
        if (!this.animationStarted) {
            this.animationStarted = true;

            ObjectAnimator loadTranslation = ObjectAnimator.ofFloat(this.loadImage, "translationY", 0.f,
                    this.screenParams.screenHeight / 2 - this.loadImageBottom);
            loadTranslation.setDuration(300);

            ObjectAnimator loadScaleX = ObjectAnimator.ofFloat(this.loadImage, "scaleX", 1.0f,
                    2.0f, 1.5f);
            loadScaleX.setDuration(300);

            ObjectAnimator loadScaleY = ObjectAnimator.ofFloat(this.loadImage, "scaleY", 1.0f,
                    2.0f, 1.5f);
            loadScaleY.setDuration(300);
            AnimatorSet scaleSet = new AnimatorSet();
            scaleSet.playTogether(loadScaleX, loadScaleY);

            ObjectAnimator loadRotate = ObjectAnimator.ofFloat(this.loadImage, "rotation",
                    360.0f);
            loadRotate.setDuration(600);
            loadRotate.setRepeatCount(ValueAnimator.INFINITE);
            loadRotate.setInterpolator(new LinearInterpolator());

            ObjectAnimator loadAlpha = ObjectAnimator.ofFloat(this.loadImage, "alpha", 1.0f, 0.0f);
            loadAlpha.setDuration(300);
            loadAlpha.setStartDelay(300);

            ObjectAnimator blurAlpha = ObjectAnimator.ofFloat(this.blurImage, "alpha", 0.0f, 1.0f);
            blurAlpha.setDuration(400);
            blurAlpha.setStartDelay(100);
            blurAlpha.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Puts blurImage in its enlarged, transparent starting state before it is made
                    // visible, so it does not flash at full opacity.
                    blurImage.setScaleX(1.6f);
                    blurImage.setScaleY(1.6f);
                    blurImage.setAlpha(0.0f);
                    blurImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // time out if nothing loads
                    handler.sendEmptyMessageDelayed(MSG_WALLPAPER_LOAD_TIMEOUT, 3000);
                    //get one wallpaper
                    loadNextWallpaper();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            // A single target value animates from the current rotation, so this keeps turning
            // toward 360 on each repeat.
            ObjectAnimator blurRotate = ObjectAnimator.ofFloat(this.blurImage, "rotation",
                    360.0f);
            blurRotate.setDuration(600);
            blurRotate.setRepeatCount(ValueAnimator.INFINITE);
            blurRotate.setInterpolator(new LinearInterpolator());

            AnimatorSet loadSet = new AnimatorSet();
            loadSet.playTogether(loadRotate, loadAlpha, blurAlpha, blurRotate);

            this.loadAnimator = new AnimatorSet();
            this.loadAnimator.playSequentially(loadTranslation, scaleSet, loadSet);
            this.loadAnimator.start();
        }
    }

    /**
     * Runs once. It cancels the entry loop, then for 800 ms spins blurImage to 480 and loadImage
     * to 720. Meanwhile blurImage fades out from its current alpha after 200 ms, and loadImage
     * fades back to full. At 800 ms loadImage turns from 0 to 270, shrinks to 0.5 and fades out
     * over 600 ms, so the whole exit takes 1400 ms.
     */
    private void startExitAnimation(final boolean success) {
        if (!this.exiting) {
            this.exiting = true;
            if (this.loadAnimator != null) {
                this.loadAnimator.removeAllListeners();
                this.loadAnimator.cancel();
            }
            ObjectAnimator blurRotate = ObjectAnimator.ofFloat(this.blurImage, "rotation",
                    480.0f);
            blurRotate.setDuration(800);
            blurRotate.setInterpolator(new LinearInterpolator());

            ObjectAnimator loadRotate = ObjectAnimator.ofFloat(this.loadImage, "rotation",
                    720.0f);
            loadRotate.setDuration(800);
            loadRotate.setInterpolator(new LinearInterpolator());

            ObjectAnimator blurAlpha = ObjectAnimator.ofFloat(this.blurImage, "alpha",
                    this.blurImage.getAlpha(), 0.0f);
            blurAlpha.setDuration(400);
            blurAlpha.setStartDelay(200);

            ObjectAnimator loadAlpha = ObjectAnimator.ofFloat(this.loadImage, "alpha",
                    this.loadImage.getAlpha(), 1.0f);
            loadAlpha.setDuration(600);

            // This starts only when loadRotate has ended at 800 ms, so the two rotation animators
            // on loadImage never run at the same time.
            ObjectAnimator loadScaleRotate = ObjectAnimator.ofFloat(this.loadImage, "rotation",
                    0.0f, 270.0f);
            loadScaleRotate.setDuration(600);
            loadScaleRotate.setInterpolator(new DecelerateInterpolator());

            ObjectAnimator loadScaleX = ObjectAnimator.ofFloat(this.loadImage, "scaleX",
                    this.loadImage.getScaleX(), 0.5f);
            loadScaleX.setDuration(600);

            ObjectAnimator loadScaleY = ObjectAnimator.ofFloat(this.loadImage, "scaleY",
                    this.loadImage.getScaleY(), 0.5f);
            loadScaleY.setDuration(600);

            ObjectAnimator loadAlphaToEnd = ObjectAnimator.ofFloat(this.loadImage, "alpha", 1.0f,
                    0.0f);
            loadAlphaToEnd.setDuration(600);

            AnimatorSet loadScaleSet = new AnimatorSet();
            loadScaleSet.setStartDelay(800);
            loadScaleSet.playTogether(loadScaleRotate, loadScaleX, loadScaleY, loadAlphaToEnd);

            AnimatorSet loadSet = new AnimatorSet();
            loadSet.playTogether(loadRotate, loadAlpha, blurRotate, blurAlpha, loadScaleSet);

            loadSet.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Drops the pending 3 s load timeout, so the stop message does not appear once
                    // a result or failure has arrived.
                    if (handler != null) {
                        handler.removeMessages(MSG_WALLPAPER_LOAD_TIMEOUT);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A successful load shows the result panel; a failure only sends the empty
                    // download record.
                    if (success) {
                        showResultLayout();
                    } else {
                        notifyNoDownload();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            loadSet.start();
        }
    }

    /**
     * Slides the panel up from one panel height below its place to 0; for example, with a height
     * of 200 it starts 200 px lower. It becomes visible only when the slide starts.
     */
    private void showResultLayout() {
        Animator translation = ObjectAnimator.ofFloat(this.resultLayout, "translationY",
                this.resultLayout.getHeight(), 0.0f);
        translation.setDuration(300);
        translation.setInterpolator(new DecelerateInterpolator());

        translation.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                resultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        translation.start();
    }

    /**
     * Slides the panel down by its own height. The panel stays visible but moved off its place,
     * not hidden.
     */
    private void hideResultLayout(final boolean backToLockScreen) {
        Animator translation = ObjectAnimator.ofFloat(this.resultLayout, "translationY",
                0.0f, this.resultLayout.getHeight());
        translation.setDuration(300);
        translation.setInterpolator(new DecelerateInterpolator());

        translation.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Acts when the slide starts, not when it ends: back reloads the lock-screen
                // wallpaper, and download starts the save task and its 1 s timeout.
                if (backToLockScreen) {
                    if (lockScreen != null) {
                        lockScreen.reloadWallpaper();
                    }
                } else {
                    startLoading();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the back path sends the empty record here; the download path reports
                // through onWallpaperDownloaded or cancelLoading.
                if (backToLockScreen) {
                    notifyNoDownload();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        translation.start();
    }

    /**
     * Walks the shared list with the static cursor launchCount, skipping entries whose file
     * already exists in wallpaper storage. With a list of 3, a cursor of 0 and only entry 0 saved,
     * it loads entry 1 and leaves the cursor at 2. Once the cursor reaches the list size, it
     * requests a new shuffle list and resets the cursor; onWallpapersLoaded then calls back in.
     * Any exception ends the attempt quietly, leaving the 3 s timeout message as the only sign.
     */
    private void loadNextWallpaper() {
        try {
            if (null == LockerApplication.lockWallpapers
                    || LockerApplication.launchCount >= LockerApplication.lockWallpapers.size()) {
                // no ready wallpapers, should load again
                wallpaperLoader.loadShuffle();
                LockerApplication.launchCount = 0;
                return;
            }
            String currFileName = LockerApplication.lockWallpapers.get(LockerApplication.launchCount).fileName;
            String wallpaperPath = WallpaperStorage.buildWallpaperPath(context,
                    currFileName);
            File file = new File(wallpaperPath);
            if (null != file && file.exists()) {// if exists wallpaper in
                                                // library, load next
                LockerApplication.launchCount++;
                loadNextWallpaper();
            } else {
                // The entry is read before the cursor moves, so the cursor always points past the
                // entry being loaded.
                loadBlurImage(LockerApplication.lockWallpapers.get(LockerApplication.launchCount));
                LockerApplication.launchCount++;
            }
        } catch(Exception e) {

        }
    }

    /**
     * The 1 s timeout runs alongside the task; if saving has not reported by then, cancelLoading
     * cancels the task and sends the empty record.
     */
    public void startLoading() {
        this.loadTask = new LoadWallpaperTask();
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        this.handler.sendEmptyMessageDelayed(MSG_WALLPAPER_DOWNLOAD_TIMEOUT, 1000);
    }

    /**
     * The task is cancelled only if it has not finished; the empty download record is sent in
     * every case.
     */
    public void cancelLoading() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        notifyNoDownload();
    }

    /**
     * Works only when a live bitmap was loaded. It builds the full and small paths from
     * wallPaper.fileName, saves a PNG cropped to the screen size and a JPEG at one fifth of it
     * (1080 x 1920 gives 216 x 384), then posts the small path. A missing bitmap or any exception
     * posts nothing, so the 1 s timeout cancels instead.
     */
    private class LoadWallpaperTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (null != loadedBitmap && !loadedBitmap.isRecycled()) {
                    String wallpaperPath = WallpaperStorage.buildWallpaperPath(context,
                            wallPaper.fileName);
                    String smallWallpaperPath = WallpaperStorage.buildSmallWallpaperPath(context,
                            wallPaper.fileName);

                    // Called before the new files are written, so its clean-up comes ahead of the
                    // save.
                    LockerUtils.recycleWallpapers(context);
                    LockerUtils.saveCroppedPng(wallpaperPath, loadedBitmap, screenParams.screenWidth,
                            screenParams.screenHeight);
                    LockerUtils.saveScaledJpeg(wallpaperPath, smallWallpaperPath, screenParams.screenWidth / 5,
                            screenParams.screenHeight / 5);
                    LockerUtils.copyAssetToWallpaper(wallpaperPath);
                    Message message = Message.obtain(handler);
                    message.what = MSG_WALLAPER_DOWNLOADED;
                    message.obj = smallWallpaperPath;
                    handler.sendMessage(message);
                }
            } catch (Exception exception) {
            }

            return null;
        }
    }

    /**
     * Ignored if the timeout has already cancelled the task. Otherwise it removes the timeout and,
     * for a non-empty path, records it in preferences, broadcasts it, and then sends the record
     * with the preview path.
     */
    private void onWallpaperDownloaded(final String path) {
        if (loadTask != null && loadTask.isCancelled()) {
            return;
        }
        handler.removeMessages(MSG_WALLPAPER_DOWNLOAD_TIMEOUT);

        if (!TextUtils.isEmpty(path)) {
            this.preferences.putBoolean("SHUFFLE_WALLPAPER_DOWNLOADED", true);
            this.preferences.putString("NEW_WALLPAPER_FILE", path);

            // send a broadcast announcing the downloaded wallpaper file
            Intent intent = new Intent("WALLPAPER_DOWNLOAD_RECEIVE");
            intent.putExtra("DOWNLOAD_FILENAME", path);
            context.sendBroadcast(intent);

            sendDownloadRecordBroadcast(this.wallPaper.previewPath);
        } else {
            notifyNoDownload();
        }
    }

    /**
     * A null or empty list is ignored, leaving the previous list in place with the cursor already
     * reset to 0.
     */
    @Override
    public void onWallpapersLoaded(List<WallPaper> wallpapers) {
        if (wallpapers != null && wallpapers.size() > 0) {
            LockerApplication.lockWallpapers = wallpapers;
            loadNextWallpaper();
        }

    }

    /**
     * The loader's failure uses the same failure exit and error message as a Glide failure.
     */
    @Override
    public void onLoadFailed() {
        showLoadError();
    }

    @Override
    public void onWallpaperListCleared() {
        // Drops the shared list, so the next loadNextWallpaper requests a new one instead of
        // indexing a cleared list.
        if(LockerApplication.lockWallpapers != null) {
            LockerApplication.lockWallpapers.clear();
            LockerApplication.lockWallpapers = null;
        }
        showLoadError();

    }

    /**
     * Keeps the entry even when it is null or has no fileName; in that case no request starts,
     * nothing calls back, and only the load timeout follows. Otherwise the fileName string itself
     * is the Glide model.
     */
    private void loadBlurImage(WallPaper wallPaper) {
        this.wallPaper = wallPaper;

        if (null != wallPaper && !TextUtils.isEmpty(wallPaper.fileName)) {
            com.bumptech.glide.Glide.with(context).asBitmap()
                    .load(wallPaper.fileName)
                    .into(this.bitmapTarget);
        }
    }

    /**
     * Clearing the shared target cancels its current request, so its result callbacks do not run
     * for that load.
     */
    private void clearGlideRequest() {
        if (this.bitmapTarget != null) {
            com.bumptech.glide.Glide.with(context).clear(this.bitmapTarget);
        }
    }

    private class WallpaperTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        public WallpaperTarget(int width, int height) {
            super(width, height);
        }

        /**
         * A Glide failure takes the failure exit and shows the load-error message.
         */
        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            showLoadError();
        }

        @Override
        public void onResourceReady(Bitmap resource,
                com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            // Ignored once the exit has begun. A non-null, unrecycled bitmap is kept for saving
            // and applied to the lock screen. The success exit runs even when the bitmap was
            // rejected, and the save task then writes nothing.
            if (!exiting) {
                if (null != resource && !resource.isRecycled()) {
                    loadedBitmap = resource;
                    if (lockScreen != null) {
                        lockScreen.applyWallpaperBitmap(resource);
                    }
                }

                finishLoadAnimation();
            }
        }
    }

    /**
     * Takes the success exit, which ends by showing the result panel.
     */
    private void finishLoadAnimation() {
        startExitAnimation(true);
    }

    /**
     * If an exit is already running, the exit call does nothing and only the message is shown.
     */
    private void showLoadError() {
        startExitAnimation(false);
        showLockScreenMessage(R.string.wallpaper_load_error);
    }

    /**
     * Does nothing until setLockScreen has supplied a LockScreen.
     */
    private void showLockScreenMessage(int strId) {
        if (this.lockScreen != null) {
            this.lockScreen.showToast(strId);
        }
    }

    /**
     * An empty URL marks a shuffle that ended without a saved wallpaper.
     */
    private void notifyNoDownload() {
        sendDownloadRecordBroadcast("");
    }

    /**
     * Receivers tell this record (action code 1, with the URL) apart from the start broadcast
     * (action code 2) by the EXTRA_ACTION_SHUFFLE_WALLPAPER extra.
     */
    private void sendDownloadRecordBroadcast(String url) {

        Intent intent = new Intent(Constants.SHUFFLE_WALLPAPER);
        intent.putExtra("EXTRA_ACTION_SHUFFLE_WALLPAPER", 1);
        intent.putExtra("EXTRA_SHUFFLE_WALLAPAPER_DOWNLOAD_RECORD_URL", url);
        context.sendBroadcast(intent);
    }

    private void sendShuffleStartBroadcast() {

        Intent intent = new Intent(Constants.SHUFFLE_WALLPAPER);
        intent.putExtra("EXTRA_ACTION_SHUFFLE_WALLPAPER", 2);
        context.sendBroadcast(intent);
    }

    /**
     * Maps each message code to an owner method and skips messages when the owner is null. The
     * owner is cast to ShuffleWallpaperLayout, so it must be constructed with one.
     */
    public static class UiHandler extends WeakHandler {
        public UiHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void onMessage(Object owner, Message message) {
            if (owner != null) {
                switch (message.what) {
                    case MSG_WALLPAPER_LOAD_TIMEOUT:
                        ((ShuffleWallpaperLayout) owner).showLockScreenMessage(R.string.shuffle_wallpaper_stop_load);
                        break;
                    case MSG_WALLPAPER_DOWNLOAD_TIMEOUT:
                        ((ShuffleWallpaperLayout) owner).cancelLoading();
                        break;
                    case MSG_WALLAPER_DOWNLOADED:
                        // The path arrives as message.obj from LoadWallpaperTask, and any
                        // exception from handling it is swallowed.
                        try {
                            String filePath = (String) message.obj;
                            ((ShuffleWallpaperLayout) owner).onWallpaperDownloaded(filePath);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;

                }
            }

        }
    }

    private BasedPreferences downloadManager;
}
