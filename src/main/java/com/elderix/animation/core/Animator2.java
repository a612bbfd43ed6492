package com.elderix.animation.core;

import android.animation.Animator;

/**
 * A running animation, as its listener sees it.
 */
public class Animator2 {
	public interface AnimatorListener {
		void onAnimationStart(Animator2 animation);

		void onAnimationEnd(Animator2 animation);

		void onAnimationCancel(Animator2 animation);

		void onAnimationRepeat(Animator2 animation);
	}

	private final Animator animator;

	public Animator2(Animator animator) {
		this.animator = animator;
	}

	public void cancel() {
		if (animator != null) animator.cancel();
	}
}
