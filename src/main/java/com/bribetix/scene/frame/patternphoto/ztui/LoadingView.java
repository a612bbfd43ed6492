/*
 * Shows a looping loading animation: after inflation it adds the load_view layout, centered, and
 * pulls out a shape view, an indication image and a prompt text. The loop alternates two animator
 * sets. hide drops the shape and narrows the indication; when it ends it switches the shape and
 * calls show. show raises and rotates the shape back and, when it ends, calls hide again.
 * hideRunnable starts the loop, 900 ms after inflation or 200 ms after the view becomes visible,
 * and any other visibility stops it. The animatorSet field is the shared handle that scheduling
 * and cancelling check.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;

public class LoadingView extends FrameLayout {

    /**
     * Holds whichever show or hide set started last; scheduleHide checks it to avoid queuing a
     * start over a running loop, and cancelHide cancels it to stop the loop.
     */
    private AnimatorSet animatorSet = null;

    private ShapeLoadingView shapeView;
    private ImageView indicationView;
    private TextView promptView;

    /**
     * Static, so every LoadingView shares one value; each onFinishInflate overwrites it with 54dp
     * in pixels, and show and hide move the shape by this many pixels.
     */
    private static float slideDistance = 200;
    private int textAppearance;
    /**
     * Only posted by scheduleHide; starting with hide means the loop's first step drops the shape
     * and then continues through show.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private String loadingText;
    /**
     * Factor given to the Decelerate interpolators in show and the Accelerate interpolator in
     * hide; values above 1 strengthen the easing.
     */
    public float interpolatorFactor = 1.2f;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(context, attrs);
    }
    /**
     * Called by the attribute-taking constructors; -1 marks a missing text appearance so
     * onFinishInflate leaves the prompt style alone, and a missing loadingText stays null, which
     * setLoadingText treats as empty.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        loadingText = a.getString(R.styleable.LoadingView_loadingText);
        textAppearance = a.getResourceId(R.styleable.LoadingView_loadingTextAppearance, -1);
        a.recycle();
    }
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Rounds half up by adding 0.5 before truncating: at density 2.625, 54dp gives 141.75 + 0.5 =
     * 142.25, so 142 px.
     */
    public int dpToPx(float dp) {
        Resources r = getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = metrics.density * dp;
        return (int) (px + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views are looked up before the layout is attached, and promptView must exist
        // before setLoadingText runs; the centered wrap-content params keep the layout in the
        // middle of this frame.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.load_view, null);
        slideDistance = dpToPx(54);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        shapeView = layout.findViewById(R.id.shapeLoadingView);
        indicationView = layout.findViewById(R.id.indication);

        promptView = layout.findViewById(R.id.promptTV);
        if(textAppearance != -1) {
            promptView.setTextAppearance(getContext(), textAppearance);
        }
        setLoadingText(loadingText);

        addView(layout, params);
        // Starts the loop 900 ms after inflation unless a set is already running.
        scheduleHide(900);
    }

    /**
     * Removing pending callbacks first keeps at most one hideRunnable queued. Nothing is scheduled
     * while animatorSet is set and running. A delay of zero or less posts at once.
     */
    private void scheduleHide(long delay) {
        if (animatorSet == null || !animatorSet.isRunning()) {
            removeCallbacks(hideRunnable);
            if (delay > 0) postDelayed(hideRunnable, delay);
            else post(hideRunnable);
        }
    }

    /**
     * When animatorSet is set, it is cancelled if running, and then the field is
     * cleared.
     */
    private void cancelHide() {
        if (animatorSet != null) {
            // Cancelling makes the set call onAnimationCancel and then onAnimationEnd; the
            // listeners' cancelled flag turns that end into a no-op, so the loop stops instead of
            // starting its next half.
            if (animatorSet.isRunning()) animatorSet.cancel();
            animatorSet = null;
        }
        removeCallbacks(hideRunnable);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible restarts the loop after 200 ms; GONE or INVISIBLE stops the current set
        // and drops a pending start.
        if (visibility == View.VISIBLE) {
            scheduleHide(200);
        } else {
            cancelHide();
        }
    }

    /**
     * Requires onFinishInflate to have run, since promptView is set there; null and empty text
     * both hide the prompt with GONE so it takes no space.
     */
    public void setLoadingText(CharSequence charSequence) {
        if(!TextUtils.isEmpty(charSequence)) {
            promptView.setVisibility(View.VISIBLE);
        }
        else {
            promptView.setVisibility(View.GONE);
        }
        promptView.setText(charSequence);
    }

    /**
     * Upward half of the loop: the shape slides from slideDistance back to 0 while rotating, and
     * the indication widens from a fifth to full; its end listener calls hide, so the two halves
     * alternate until cancelled.
     */
    public void show() {
        ObjectAnimator trans = ObjectAnimator.ofFloat(shapeView, "translationY", slideDistance, 0);
        ObjectAnimator indicate = ObjectAnimator.ofFloat(indicationView, "scaleX", 0.2f, 1.f);
        ObjectAnimator rotate = null;

        // Circles and triangles turn 180 degrees, rectangles turn back 120 degrees.
        switch (shapeView.getShape()) {
            case SHAPE_CIRCLE:
                rotate = ObjectAnimator.ofFloat(shapeView, "rotation", 0, 180f);
                break;
            case SHAPE_TRIANGLE:
                rotate = ObjectAnimator.ofFloat(shapeView, "rotation", 0, 180f);
                break;
            case SHAPE_RECT:
                rotate = ObjectAnimator.ofFloat(shapeView, "rotation", 0, -120f);
                break;
        }

        trans.setDuration(500);
        rotate.setDuration(500);
        trans.setInterpolator(new DecelerateInterpolator(interpolatorFactor));
        rotate.setInterpolator(new DecelerateInterpolator(interpolatorFactor));
        AnimatorSet set = new AnimatorSet();
        // The set's 500 ms duration also applies to the indicate animator, which has no duration
        // of its own.
        set.setDuration(500);
        set.playTogether(trans, rotate, indicate);
        set.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) hide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Stored before start so that a cancelHide arriving at any point finds the running set.
        animatorSet = set;
        set.start();
    }

    /**
     * Downward half: the shape drops by slideDistance with accelerating motion and the indication
     * narrows to a fifth; only an uncancelled end switches the shape and runs show.
     */
    public void hide() {
        ObjectAnimator trans = ObjectAnimator.ofFloat(shapeView, "translationY", 0, slideDistance);
        ObjectAnimator indicate = ObjectAnimator.ofFloat(indicationView, "scaleX", 1, 0.2f);

        trans.setDuration(500);
        trans.setInterpolator(new AccelerateInterpolator(interpolatorFactor));
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.playTogether(trans, indicate);
        set.addListener(new Animator.AnimatorListener() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) return;
                shapeView.changeShape();
                show();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet = set;
        set.start();
    }
}
