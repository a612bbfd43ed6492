package com.elderix.animation.view;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.elderix.animation.core.Animator2;

/**
 * Animates a view's alpha and rotation: animate(view).alpha(0f).setDuration(300).setListener(l).
 * The animation starts on the next frame, or at once with start().
 */
public class ViewAnimator {
	private final ViewPropertyAnimator animator;

	private ViewAnimator(View view) {
		this.animator = view.animate();
	}

	public static ViewAnimator animate(View view) {
		return new ViewAnimator(view);
	}

	public ViewAnimator alpha(float value) {
		animator.alpha(value);
		return this;
	}

	public ViewAnimator rotation(float value) {
		animator.rotation(value);
		return this;
	}

	public ViewAnimator setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	public ViewAnimator setListener(final Animator2.AnimatorListener listener) {
		animator.setListener(listener == null ? null : new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart(new Animator2(animation));
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(new Animator2(animation));
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel(new Animator2(animation));
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat(new Animator2(animation));
			}
		});
		return this;
	}

	public void start() {
		animator.start();
	}

	public void cancel() {
		animator.cancel();
	}
}
