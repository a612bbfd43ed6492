/*
 * Animates a screen between two modes tracked in state. Mode 1 shows the preview layout with the
 * float buttons in place, and mode 2 shows the locker and edit layouts with the float buttons
 * moved off the bottom. onLeftClick, run by the edit float button, plays the forward transition,
 * and enableLockerService plays the reverse. Each runs only when not already in its target mode
 * and sets state only when its third animation set starts. finish is overridden so that in mode 2
 * it plays the reverse transition instead of closing, and config supplies the screen height for
 * the float-button slide.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

public class PatternPhotoActivity extends BlurWallpaperActivity implements View.OnClickListener {

    private View lockerLayout;
    private View previewLayout;
    private View editLayout;
    private View floatButtonLayout;

    /**
     * Singleton fetched in onCreate; its screenHeight sets how far the float buttons slide.
     */
    protected ScreenConfig config;
    /**
     * 1 for the preview mode, 2 for the locker-and-edit mode; it starts at 1, so the first finish
     * closes the activity.
     */
    private int state = 1;

    private RecyclingImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ScreenConfig.getInstance();
    }

    /**
     * Views are cached here, so a subclass must call setContentView(int) with a layout holding all
     * these ids before any click or animation uses them.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        previewLayout = findViewById(R.id.layout_preview);
        lockerLayout = findViewById(R.id.layout_locker);
        editLayout = findViewById(R.id.layout_edit);
        floatButtonLayout = findViewById(R.id.layout_float_button);

        imageView = (RecyclingImageView) findViewById(R.id.image_animator);

        findViewById(R.id.float_button_edit).setOnClickListener(this);
        findViewById(R.id.float_button_share).setOnClickListener(this);
        findViewById(R.id.float_button_apply).setOnClickListener(this);
        findViewById(R.id.button_apply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.float_button_edit:
                onLeftClick();
                break;
            case R.id.float_button_share:
                break;
            case R.id.float_button_apply:
                break;
            case R.id.button_apply:
                break;
        }
    }

    /**
     * Forward transition: part1 and part2 run one after the other inside oneAni, while part3 runs
     * alongside them on its own after a 60 ms delay.
     */
    private void onLeftClick() {
        if (state != 2) {
            ObjectAnimator scaleXani = ObjectAnimator.ofFloat(previewLayout, "scaleX", 1F, 0.8F);
            scaleXani.setDuration(180);

            ObjectAnimator scaleYani = ObjectAnimator.ofFloat(previewLayout, "scaleY", 1F, 0.8F);
            scaleYani.setDuration(180);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(previewLayout, "alpha", 1F, 0F);
            alpha.setDuration(120);

            // The minus applies before the integer division, so a 900 px tall preview moves up to
            // -300 px, and a 1000 px one moves to -333 because the division truncates.
            ObjectAnimator translation = ObjectAnimator.ofFloat(previewLayout, "translationY", 0F,
                    -previewLayout.getMeasuredHeight() / 3
            );
            translation.setDuration(180);
            // locker layout animator
            ObjectAnimator lockerTras = ObjectAnimator.ofFloat(lockerLayout, "translationY", -lockerLayout.getMeasuredHeight() / 2, 0F);
            lockerTras.setDuration(180);
            // 合并为第一部分
            AnimatorSet part1 = new AnimatorSet();
            // All five run together for 180 ms except the fade, which ends at 120 ms: the preview
            // shrinks to 0.8, fades and rises while the locker slides down from half its height
            // above to 0.
            part1.playTogether(scaleXani, scaleYani, alpha, translation, lockerTras);
            // The visibility swap keeps the preview showing and the locker hidden while part1
            // plays, then leaves the locker visible for part2 to scale and fade in.
            part1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    lockerLayout.setVisibility(View.INVISIBLE);
                    previewLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lockerLayout.setVisibility(View.VISIBLE);
                    previewLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            ObjectAnimator lscaleXani = ObjectAnimator.ofFloat(lockerLayout, "scaleX", 0.8F, 1F);
            ObjectAnimator lscaleYani = ObjectAnimator.ofFloat(lockerLayout, "scaleY", 0.8F, 1F);
            ObjectAnimator lockerAlpha = ObjectAnimator.ofFloat(lockerLayout, "alpha", 0F, 1F);
            // 合并为第二部分
            AnimatorSet part2 = new AnimatorSet();
            // setDuration on the set overrides the three child durations, so the locker grows from
            // 0.8 to 1 and fades in over 150 ms, starting 180 ms in.
            part2.setDuration(150);
            part2.playTogether(lscaleXani, lscaleYani, lockerAlpha);

            AnimatorSet oneAni = new AnimatorSet();
            oneAni.playSequentially(part1, part2);
            oneAni.start();
            // part2 end

            // Part3 Begin
            editLayout.bringToFront();
            // The image grows 30 times over 240 ms and only then fades, from 240 to 300 ms after
            // part3 starts, so it covers the screen before vanishing.
            ObjectAnimator imageScaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1F, 30F);
            imageScaleX.setDuration(240);
            ObjectAnimator imageScaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1F, 30F);
            imageScaleY.setDuration(240);
            ObjectAnimator imageAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 1F, 0F);
            imageAlpha.setDuration(60);
            imageAlpha.setStartDelay(240);

            // Edit layout change
            ObjectAnimator editAlpha = ObjectAnimator.ofFloat(editLayout, "alpha", 0F, 1F);
            editAlpha.setDuration(60);
            // The edit layout fades in and rises 20 px between 180 and 240 ms after part3 starts.
            editAlpha.setStartDelay(180);

            ObjectAnimator editTras = ObjectAnimator.ofFloat(editLayout, "translationY", 20F, 0F);
            editTras.setDuration(60);
            editTras.setStartDelay(180);

            // floatbutton animator
            ObjectAnimator floatTras = ObjectAnimator.ofFloat(floatButtonLayout, "translationY", 0F, config.screenHeight - floatButtonLayout.getTop());
            // The float buttons move down by screenHeight minus their top, for example 1920 - 1700
            // = 220 px, which puts their top at the screen height.
            floatTras.setDuration(240);
            AnimatorSet part3 = new AnimatorSet();
            part3.playTogether(imageScaleX, imageScaleY, imageAlpha, editAlpha, floatTras, editTras);
            // state becomes 2 only when this 60 ms delay has elapsed and part3 starts, not when
            // onLeftClick is called.
            part3.setStartDelay(60);
            part3.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    state = 2;
                    editLayout.setVisibility(View.VISIBLE);
                    // Alpha is reset to 0 so that the edit layout, now visible, does not show at
                    // full opacity before editAlpha begins 180 ms later.
                    editLayout.setAlpha(0);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setAlpha(1F);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 结束时隐藏掉没用的控件
                    imageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            part3.start();
        }
    }

    /**
     * Reverse transition back to the preview mode, run from finish when state is 2.
     */
    protected void enableLockerService() {
        if (state != 1) {
            lockerLayout.bringToFront();

            ObjectAnimator scaleXani = ObjectAnimator.ofFloat(lockerLayout, "scaleX", 1F, 0.8F);
            scaleXani.setDuration(180);

            ObjectAnimator scaleYani = ObjectAnimator.ofFloat(lockerLayout, "scaleY", 1F, 0.8F);
            scaleYani.setDuration(180);

            ObjectAnimator alpha = ObjectAnimator.ofFloat(lockerLayout, "alpha", 1F, 0F);
            alpha.setDuration(120);
            // The locker fades from 60 to 180 ms while shrinking to 0.8 and sinking by a third of
            // its height, as the preview slides down into place from half its height above.
            alpha.setStartDelay(60);

            ObjectAnimator translation = ObjectAnimator.ofFloat(lockerLayout, "translationY", 0F,
                    lockerLayout.getMeasuredHeight() / 3
            );
            translation.setDuration(180);
            // preview layout animator
            ObjectAnimator lockerTras = ObjectAnimator.ofFloat(previewLayout, "translationY", -previewLayout.getMeasuredHeight() / 2, 0F);
            lockerTras.setDuration(180);
            // 合并为第一部分

            AnimatorSet part1 = new AnimatorSet();
            part1.playTogether(scaleXani, scaleYani, alpha, translation, lockerTras);

            // Keeps the locker shown while part1 hides it, then shows the preview for part2 to
            // grow and fade in.
            part1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    lockerLayout.setVisibility(View.VISIBLE);
                    previewLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lockerLayout.setVisibility(View.INVISIBLE);
                    previewLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            // The scale starts from the preview's current value, which the forward transition left
            // at 0.8, so it returns to 1 without a jump.
            ObjectAnimator lscaleXani = ObjectAnimator.ofFloat(previewLayout, "scaleX", previewLayout.getScaleX(), 1F);
            ObjectAnimator lscaleYani = ObjectAnimator.ofFloat(previewLayout, "scaleY", previewLayout.getScaleY(), 1F);
            ObjectAnimator lockerAlpha = ObjectAnimator.ofFloat(previewLayout, "alpha", 0F, 1F);
            // 合并为第二部分
            AnimatorSet part2 = new AnimatorSet();
            part2.setDuration(150);
            part2.playTogether(lscaleXani, lscaleYani, lockerAlpha);

            AnimatorSet oneAni = new AnimatorSet();
            // Here oneAni waits 60 ms while part3 starts at once, the reverse of the forward
            // timing.
            oneAni.setStartDelay(60);
            oneAni.playSequentially(part1, part2);
            // part2 end

            oneAni.start();

            // Part3 Begin
            imageView.bringToFront();
            // The image shrinks from its current scale, 30 after the forward transition, back to 1
            // while fading in over 240 ms.
            ObjectAnimator imageScaleX = ObjectAnimator.ofFloat(imageView, "scaleX", imageView.getScaleX(), 1F);
            imageScaleX.setDuration(240);
            ObjectAnimator imageScaleY = ObjectAnimator.ofFloat(imageView, "scaleY", imageView.getScaleY(), 1F);
            imageScaleY.setDuration(240);
            ObjectAnimator imageAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 0F, 1F);
            imageAlpha.setDuration(240);

            // Edit layout change
            ObjectAnimator editAlpha = ObjectAnimator.ofFloat(editLayout, "alpha", 1F, 0F);
            editAlpha.setDuration(150);

            // floatbutton animator
            ObjectAnimator floatTras = ObjectAnimator.ofFloat(floatButtonLayout, "translationY", config.screenHeight - floatButtonLayout.getPaddingTop(), 0F);
            // The float buttons start below by screenHeight minus their top padding and slide back
            // to 0; with a height of 1920 and padding 0 they start 1920 px down.
            floatTras.setDuration(240);
            AnimatorSet part3 = new AnimatorSet();
            part3.playTogether(imageScaleX, imageScaleY, imageAlpha, editAlpha, floatTras);
            part3.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    state = 1;
                    // Alpha is set to 0 before the image is made visible, so it fades in rather
                    // than appearing at full opacity.
                    imageView.setAlpha(0F);
                    imageView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 结束时隐藏掉没用的控件
                    editLayout.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            part3.start();
        }
    }

    @Override
    public void finish() {
        // In mode 2 a finish, such as from the default back handling, only returns to mode 1; the
        // activity closes on the next finish.
        if (state == 2) {
            enableLockerService();
        } else {
            super.finish();
        }
    }
}
