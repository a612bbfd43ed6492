package com.elderix.sdk.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * The surface a card's video plays on. With keep-aspect on and a video size given, it measures
 * itself to the largest size of the video's aspect that fits.
 */
public class MediaListener extends TextureView {
	private final int videoWidth;
	private final int videoHeight;
	private boolean keepAspect = false;

	public MediaListener(Context context) {
		this(context, 0, 0);
	}

	public MediaListener(Context context, int videoWidth, int videoHeight) {
		super(context);
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	public void setKeepAspect(boolean keepAspect) {
		this.keepAspect = keepAspect;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!keepAspect || videoWidth <= 0 || videoHeight <= 0) return;
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if ((long) width * videoHeight > (long) height * videoWidth) {
			width = height * videoWidth / videoHeight;
		} else {
			height = width * videoHeight / videoWidth;
		}
		setMeasuredDimension(width, height);
	}

	/** Gives up the surface. */
	public void release() {
		SurfaceTexture texture = getSurfaceTexture();
		if (texture != null) texture.release();
	}
}
