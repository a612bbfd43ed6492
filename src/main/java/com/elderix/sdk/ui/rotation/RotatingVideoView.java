package com.elderix.sdk.ui.rotation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

/**
 * The turned-sideways copy of a card's video: a container the size of the screen turned by 90
 * degrees, laid over the video's parent and filled by the listener. animateRotation turns it in
 * from the video's orientation, and back.
 */
public class RotatingVideoView {
	public static final float LEFT_ROTATION = -90f;
	public static final float RIGHT_ROTATION = 90f;

	/** Where the turned container sits in its parent. */
	public static class RotationFrame {
		public final int left;
		public final int top;
		public final int width;
		public final int height;

		RotationFrame(int left, int top, int width, int height) {
			this.left = left;
			this.top = top;
			this.width = width;
			this.height = height;
		}
	}

	public interface RotatingVideoListener {
		RelativeLayout createSideView(ViewGroup sideVideoContainer, TextureView textureView, RotationFrame frame);

		boolean isSideSurfaceReady();
	}

	public interface RotationAnimationListener {
		void onComplete();

		void onCancel();
	}

	private final Context context;
	private final TextureView mainView;
	private final RotationFrame frame;
	private RelativeLayout container = null;

	public RotatingVideoView(Context context, TextureView mainView, int screenWidth, int screenHeight) {
		this.context = context;
		this.mainView = mainView;
		this.frame = new RotationFrame((screenWidth - screenHeight) / 2, (screenHeight - screenWidth) / 2, screenHeight, screenWidth);
	}

	public void setListener(RotatingVideoListener listener) {
		ViewGroup parent = (ViewGroup) mainView.getParent();
		if (parent == null) return;
		container = new RelativeLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.setVisibility(View.INVISIBLE);
		listener.createSideView(container, mainView, frame);
		parent.addView(container);
	}

	/** Turns the container in to the given angle. */
	public void animateRotation(float degrees, Interpolator interpolator, RotationAnimationListener listener) {
		if (container == null) return;
		container.setVisibility(View.VISIBLE);
		animate(degrees, interpolator, listener, false);
	}

	/** Turns the container back and hides it. */
	public void animateRotation(Interpolator interpolator, RotationAnimationListener listener) {
		if (container == null) return;
		animate(0f, interpolator, listener, true);
	}

	private void animate(float degrees, Interpolator interpolator, final RotationAnimationListener listener, final boolean hideAtEnd) {
		container.animate().cancel();
		container.animate().rotation(degrees).setInterpolator(interpolator).setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					private boolean cancelled = false;

					@Override
					public void onAnimationCancel(Animator animation) {
						cancelled = true;
						if (listener != null) listener.onCancel();
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (cancelled) return;
						if (hideAtEnd && container != null) container.setVisibility(View.INVISIBLE);
						if (listener != null) listener.onComplete();
					}
				});
	}

	public void release() {
		if (container == null) return;
		container.animate().cancel();
		if (container.getParent() != null) ((ViewGroup) container.getParent()).removeView(container);
		container = null;
	}
}
