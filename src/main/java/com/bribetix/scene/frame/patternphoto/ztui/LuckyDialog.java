/*
 * Shows a non-cancelable dialog with a spinning wheel and a frame-animated light, and closes it
 * when the spin ends or as soon as InterstitialManager reports ready. Showing the dialog fires
 * onShow, which starts startSpin and the light; the spin listener disables the go button and
 * starts a one-second poll on pollHandler. Both the poll and the spin's end close through the
 * dismiss override, and onDismiss undoes what onShow and startSpin set. After the spin ends, a
 * toast reports either no network or an interstitial that is not yet ready.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.FrameAnimator;
import com.bribetix.scene.frame.patternphoto.util.InterstitialManager;
import com.bribetix.scene.frame.patternphoto.util.PingstartBannerManager;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LuckyDialog extends AlertDialog implements
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * The constructor casts its context to this type, so the dialog must be built with an Activity
     * or the cast throws ClassCastException.
     */
    private Activity ownerActivity;

    private ImageView wheelImage;

    private ImageView lightImage;
    private FrameAnimator frameAnimator;
    private Button goButton;

    private ObjectAnimator spinAnimator;
    private PingstartBannerManager bannerManager;

    // Polls every second; once the interstitial is ready the spin stops and the dialog closes
    Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cancelling the spin also delivers onAnimationEnd to the listener in startSpin,
                // so its poll removal, dismiss and toasts run here too.
                case 131072:
                    if (InterstitialManager.getInstance(getContext()).isReady()) {
                        spinAnimator.cancel();
                        dismiss();
                    } else {
                        // While the interstitial is not ready, the same message is re-posted one
                        // second later, until readiness, the spin's end or onDismiss removes it.
                        sendEmptyMessageDelayed(131072, 1000);
                    }
                    break;
            }
        }
    };

    public LuckyDialog(Context context) {
        this(context, R.style.Theme_Custom_Dialog);
    }

    public LuckyDialog(Context context, int theme) {
        super(context, R.style.Theme_Custom_Dialog);
        ownerActivity = (Activity) context;
    }

    /**
     * Runs before the first show, so initViews registers the show and dismiss listeners before
     * onShow can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lucky_table);
        initViews();

        bannerManager = LockerApplication.pingstartBannerManager;

    }

    /**
     * Closing is skipped while the owner activity is finishing.
     */
    @Override
    public void dismiss() {
        if (ownerActivity != null && !ownerActivity.isFinishing()) {
            super.dismiss();
        }
    }

    private void initViews() {
        setOnDismissListener(this);
        setOnShowListener(this);
        wheelImage = (ImageView) findViewById(R.id.image);
        frameAnimator = new FrameAnimator();

        lightImage = (ImageView) findViewById(R.id.luck_light);
        List<Integer> lightLists = new ArrayList<>();
        lightLists.add(R.drawable.lucky_light_1);
        // The light animator gets a list that holds a single drawable.
        frameAnimator.setFrames(lightImage, lightLists);
        goButton = (Button) findViewById(R.id.lucky_go);
    }

    /**
     * Picks i in 0..2 and rotates the wheel from 0 to ten full turns plus i * 120 degrees over
     * 5000 ms, so it rests on one of three positions; e.g. i = 2 rotates to 3840 degrees and rests
     * at 240.
     */
    public void startSpin() {

        int i = (int) (Math.random() * 3);

        spinAnimator = ObjectAnimator.ofFloat(wheelImage, "rotation", 0, i * 120f + 360 * 10).setDuration(5000);
        spinAnimator.setInterpolator(new CircleInterpolator());
        spinAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The button stays disabled until onDismiss, and the poll is removed first so that
                // a repeated show never leaves two pending messages.
                goButton.setEnabled(false);
                pollHandler.removeMessages(131072);
                pollHandler.sendEmptyMessageDelayed(131072, 1000);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Polling stops before the dialog closes, so no poll fires after the spin has
                // finished.
                pollHandler.removeMessages(131072);
                dismiss();
                // Without a network, the readiness toast is skipped.
                if (!CommonUtils.isNetworkAvailable(ownerActivity)) {
                    ToastUtils.showToast(ownerActivity,R.string.error_market);
                    return;
                }
                if (!InterstitialManager.getInstance(getContext()).isReady()) {
                    ToastUtils.showToast(ownerActivity,R.string.shuffle_notice);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        spinAnimator.start();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Back and outside taps can't close the dialog mid-spin; onDismiss allows them again.
        setCancelable(false);
        this.startSpin();
        if (frameAnimator != null) {
            frameAnimator.start(true, 120);
        }
    }

    /**
     * Re-enables the button, stops the light and drops any pending poll, so the next show starts
     * from the same state.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        setCancelable(true);
        goButton.setEnabled(true);
        if (frameAnimator != null) {
            frameAnimator.stop();
        }
        pollHandler.removeMessages(131072);
    }


    /**
     * Circular ease-in-out: the input is doubled, the first half follows a quarter circle from 0
     * to 0.5 and the second half one from 0.5 to 1; e.g. t = 0.25 gives about 0.067, t = 0.5 gives
     * 0.5 and t = 0.75 gives about 0.933.
     */
    static class CircleInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float paramFloat) {
            float f;
            paramFloat *= 2.0F;
            if (paramFloat < 1.0F) {
                f = (float) (-0.5D * (Math.sqrt(1.0F - paramFloat * paramFloat) - 1.0D));
            } else {
                paramFloat -= 2.0F;
                f = (float) (0.5D * (1.0D + Math.sqrt(1.0F - paramFloat * paramFloat)));
            }
            return f;
        }
    }

}
