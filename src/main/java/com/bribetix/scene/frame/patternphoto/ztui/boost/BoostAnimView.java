/*
 * FrameLayout that plays a memory-boost animation over child views it finds by id after inflation,
 * so it must be inflated from a layout holding those ids. setProgress turns a freed amount into a
 * ring value and starts one AnimatorSet with two sequential stages: first the cloud fades in
 * alongside the rocket animator, with rain starting once the fade ends; then the progress ring
 * sweeps while rain and cloud fade out, alongside the finish animator. The listener gets the sweep
 * fraction on each frame, and detaching cancels the set and stops the rain.
 */
package com.bribetix.scene.frame.patternphoto.ztui.boost;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.MemoryUtils;

public class BoostAnimView extends FrameLayout {

    private Context context;
    private CircleProgressView progressView;
    private CircleRainyView rainyView;
    private ImageView rocketImage;
    private ImageView finishImage;
    private ImageView cloudImage;
    private AnimatorSet animatorSet;

    private OnProgressChangedListener progressListener;

    public BoostAnimView(Context context) {
        this(context, null);
    }

    public BoostAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        progressView = (CircleProgressView) findViewById(R.id.progress_view);
        rainyView = (CircleRainyView) findViewById(R.id.rainy_view);
        rocketImage = (ImageView) findViewById(R.id.rocket_iv);
        finishImage = (ImageView) findViewById(R.id.finish_iv);
        cloudImage = (ImageView) findViewById(R.id.cloud_iv);
    }

    /**
     * Subtracts the freed amount from current usage: with usage 70 and progress 20, circleProgress
     * = 100 - (70 - 20) = 50, later turned into a 180° sweep.
     */
    public void setProgress(int progress) {
        // current usage
        int usage = MemoryUtils.getMemoryUsage(context);
        // circle progress
        int circleProgress = 100 - (usage - progress);

        startAnimation(circleProgress);
    }

    /**
     * Each call builds and starts a new set and keeps it in animatorSet so onDetachedFromWindow
     * can cancel it.
     */
    private void startAnimation(int progress) {
        // 显示雨云
        ObjectAnimator alpha = ObjectAnimator.ofFloat(cloudImage, "alpha", 0f, 1f);
        alpha.setDuration(300);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Rain starts only once the cloud is fully visible and keeps redrawing until the
                // final sweep frame or detach stops it.
                rainyView.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // 火箭
        Animator rocketAnimator = AnimatorInflater.loadAnimator(context, R.animator.anim_trans_rocket_show);
        // Targets rocketImage; set1 plays it at the same time as the 300 ms cloud fade.
        rocketAnimator.setTarget(rocketImage);

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(alpha, rocketAnimator);

        // 切换背景进度条，背景图片为空心圆圈
        ValueAnimator backgroundAnimator = ValueAnimator.ofInt(0, 360 * progress / 100);
        // Animates integer degrees from 0 to 360 * progress / 100 over 800 ms, slow at first;
        // multiplying first keeps precision, e.g. progress 33 gives 11880 / 100 = 118, not 360 /
        // 100 * 33 = 99.
        backgroundAnimator.setInterpolator(new AccelerateInterpolator());
        backgroundAnimator.setDuration(800);
        backgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // Each frame passes the degrees to the ring as freed space, which shrinks its
                // white arc.
                progressView.setFreeProgress(value);

                // The fraction, 0 to 1, drives the cross-fade and is what the listener receives,
                // not the degree value.
                float alpha = animation.getAnimatedFraction();
                rainyView.setAlpha(1 - alpha);  // 逐渐透明
                cloudImage.setAlpha(1 - alpha); // 逐渐透明
                progressView.setAlpha(alpha);   // 逐渐显示

                // A run that completes ends on a frame with fraction exactly 1, which is when rain
                // stops; otherwise onDetachedFromWindow stops it.
                if (alpha == 1) {
                    rainyView.stop();
                }

                if (progressListener != null) {
                    progressListener.onProgressChanged(alpha);
                }
            }
        });

        // 完成按钮
        Animator finishAnimator = AnimatorInflater.loadAnimator(context, R.animator.anim_rotate_finish);
        finishAnimator.setTarget(finishImage);

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(backgroundAnimator, finishAnimator);

        // combine
        animatorSet = new AnimatorSet();
        // set2 starts after set1 ends, so the ring sweep waits for both the cloud fade and the
        // rocket animator.
        animatorSet.playSequentially(set1, set2);
        animatorSet.start();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.progressListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops update callbacks from touching the views after detach; rain is stopped
        // separately because its redraw loop is a runnable posted on that view, not an animator.
        if (animatorSet != null) {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = null;
        }
        if (rainyView != null && rainyView.isRunning()) {
            rainyView.stop();
        }
    }

    public interface OnProgressChangedListener {

        void onProgressChanged(float progress);
    }
}
