/*
 * Exposes one lazily created shared instance. Its playScale grows the view to 110% on both axes
 * and then returns it to normal size, after a fixed start delay.
 */
package com.talvivia.android.lib.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

/**
 * Plays a delayed scale pulse on an image view.
 */
public class ImageLoader {
    private static ImageLoader instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The duration covers each half of the pulse. With 200 ms, the view grows for 200 ms and then
     * shrinks for 200 ms, so it ends 1700 ms after the call once the 1300 ms delay is added.
     */
    public void playScale(ImageView view, boolean playEnabled, long duration) {
        if (!playEnabled || view == null) {
            return;
        }
        // horizontal scale pulse
        ObjectAnimator ofFl1 = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.1f).setDuration(duration);
        ObjectAnimator ofFl2 = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1).setDuration(duration);
        AnimatorSet xSet1 = new AnimatorSet();
        xSet1.playSequentially(ofFl1, ofFl2);

        // vertical scale pulse
        ObjectAnimator ofFl3 = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.1f).setDuration(duration);
        ObjectAnimator ofFl4 = ObjectAnimator.ofFloat(view, "scaleY",  1.1f, 1).setDuration(duration);
        AnimatorSet xSet2 = new AnimatorSet();
        xSet2.playSequentially(ofFl3, ofFl4);

        AnimatorSet animatorSet = new AnimatorSet();
        // The X and Y sequences run together, so both axes keep the same scale at every moment and
        // the image never stretches.
        animatorSet.playTogether(xSet1, xSet2);
        // The delay is in milliseconds and applies once, before the whole set starts.
        animatorSet.setStartDelay(1300);
        animatorSet.start();
    }

}
