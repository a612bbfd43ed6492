/*
 * Dialog that plays a short flip animation on its icon after opening and then closes itself,
 * triggering an interstitial through a repeating timer. onShow blocks cancelling and starts the
 * animation; when its last stage ends, a Timer starts posting MSG_CHANGE_AD to a RefreshHandler,
 * cancelling is allowed again and dismiss is called. onDismiss then removes pending messages and
 * cancels the timer and its task, so handler and timer state is shared between the animation
 * callback and the dismiss path. RefreshHandler holds the dialog weakly and calls
 * ReadyInterstitialManager.show() only while the dialog is still reachable.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.ReadyInterstitialManager;
import com.talvivia.android.lib.ad.loader.AdLoader;

import java.util.Timer;
import java.util.TimerTask;

public class WallpaperSetFinishedDialog extends AlertDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * Static nested class, so the handler holds no implicit reference to the dialog; WeakHandler
     * passes it the dialog or null.
     */
    public static class RefreshHandler extends WeakHandler {

        public RefreshHandler(Object clz) {
            super(clz);
        }

        @Override
        protected void onMessage(Object clz, Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_AD:
                    // clz is null once the dialog has been garbage-collected, and the message is
                    // then dropped.
                    if (clz != null) {
                        ReadyInterstitialManager.getInstance(LockerApplication.getInstance()).show();
                    }
                    break;
            }
        }
    }

    /**
     * Shared by the timer task that posts it, the handler that reacts to it and both
     * removeMessages calls.
     */
    private static final int MSG_CHANGE_AD = 0x20000;
    private RefreshHandler handler;
    /**
     * Created in the animation end callback and set back to null in onDismiss.
     */
    private Timer timer;
    private TimerTask timerTask;
    private Context context;
    private ScreenConfig adManager;
    private AdLoader adLoader;

    private LinearLayout finishedLayout;
    private ImageView iconImage;
    private FrameLayout adLayout;

    private ImageView contentImage;

    private ReadyInterstitialManager finishedCallback;

    private boolean dismissed = false;

    public WallpaperSetFinishedDialog(Context context, int defStyleRes) {
        super(context, R.style.Theme_Custom_Dialog);
        this.context = context;
    }

    public WallpaperSetFinishedDialog(Context context) {
        this(context, R.style.Theme_Custom_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wallpaper_set_finished_dialog);
        // Created in onCreate, so onShow and onDismiss rely on onCreate having run first, which
        // Dialog.show() ensures.
        handler = new RefreshHandler(this);
        adManager = ScreenConfig.getInstance();
        adLoader = new AdLoader(context);
        initViews();
    }

    private void initViews() {
        setOnDismissListener(this);
        setOnShowListener(this);
        finishedLayout = (LinearLayout) findViewById(R.id.layout_wallpaper_set_finished);
        iconImage = (ImageView) findViewById(R.id.imageview);
        adLayout = (FrameLayout) findViewById(R.id.ad_recommed_layout);
    }

    public void setFinishedCallback(ReadyInterstitialManager callback) {
        this.finishedCallback = callback;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Blocks back-press cancelling while the animation runs; the end callback re-enables it
        // just before dismissing.
        setCancelable(false);
        // Clears any MSG_CHANGE_AD left from an earlier showing so no interstitial fires as this
        // one starts.
        handler.removeMessages(MSG_CHANGE_AD);

        // Resets the layout's vertical offset so each showing starts from its laid-out position.
        finishedLayout.setTranslationY(0);

        startRotationAnimation();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = false;

        // The drawing cache bitmap is recycled only when contentImage is non-null and the cache
        // exists.
        if (contentImage != null) {
            Bitmap bitmap = contentImage.getDrawingCache();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        // Removing queued messages and cancelling timer and task stop further MSG_CHANGE_AD after
        // closing; the fields are nulled so a later animation end creates fresh ones.
        handler.removeMessages(MSG_CHANGE_AD);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void startRotationAnimation() {
        // Stage one: after a 600 ms delay, a full 360° turn about the X axis in 600 ms at constant
        // speed.
        ObjectAnimator rotationAnimator1 = ObjectAnimator.ofFloat(iconImage, "rotationX", 0f, 360f);
        rotationAnimator1.setDuration(600);
        rotationAnimator1.setStartDelay(600);
        rotationAnimator1.setInterpolator(new LinearInterpolator());

        // Stage two: a 500 ms wobble through 35°, -20° and 5° back to 0, started when stage one
        // ends by playSequentially below; the whole run ends about 600 + 600 + 500 = 1700 ms after
        // start.
        ObjectAnimator rotationAnimator2 = ObjectAnimator.ofFloat(iconImage, "rotationX", 0f, 35f, -20f, 5f, 0f);
        rotationAnimator2.setInterpolator(new LinearInterpolator());
        rotationAnimator2.setDuration(500);
        rotationAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Timer runs its task on a background thread, so the task only posts a message and
                // the handler does the work on the thread that created it in onCreate.
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = MSG_CHANGE_AD;
                        handler.sendMessage(msg);
                    }
                };
                // First run has no delay, then it repeats every 1500 ms until cancelled.
                timer.schedule(timerTask, 0, 1500);

                WallpaperSetFinishedDialog.this.setCancelable(true);
                // dismiss runs onDismiss, which cancels this timer and drops queued messages.
                WallpaperSetFinishedDialog.this.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(rotationAnimator1, rotationAnimator2);
        animatorSet.start();
    }
}
