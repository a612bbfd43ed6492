package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.ui.view.AdImageView;
import com.elderix.sdk.ui.view.MediaListener;
import com.elderix.sdk.ui.view.widget.CountdownView;

import java.util.HashSet;
import java.util.Set;

/**
 * A full-card video with end cards: the video fills the container, a tap pauses or resumes it,
 * and a replay button starts it over. Subclasses add the end cards and controls.
 */
public abstract class EndCardBase extends BaseVideoCard {
	/** Decides whether the video of an ad may play now. */
	public interface PlayGuard {
		boolean canPlay(String adKey);
	}

	/** Counts the replays of an ad. */
	public interface ReplayTracker {
		void track();
	}

	/** The keys of the end-card ads on screen. */
	protected static final Set<String> shown = new HashSet<String>();

	protected PlayGuard guard = null;
	protected ReplayTracker tracker = null;
	protected boolean hasCountdown = false;
	protected CountdownView countdownView = null;
	protected ImageButton replayButton = null;
	protected View titleView = null;

	public EndCardBase(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
		super(context, adType, adData, listener);
	}

	protected boolean isFullScreen() { return false; }
	protected boolean isTimed() { return false; }
	protected int getBodyHeight() { return 0; }

	protected RelativeLayout.LayoutParams createContainerLayoutParams() {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	protected RelativeLayout.LayoutParams createLayoutParams() { return null; }

	protected RelativeLayout.LayoutParams createReplayLayoutParams() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		return params;
	}

	protected abstract View.OnClickListener createPlaybackClickListener();

	protected abstract View.OnClickListener createReplayClickListener();

	/** Lays the video into the container and starts it once its surface exists. */
	@Override
	protected void layoutCard(RelativeLayout parent) {
		RelativeLayout.LayoutParams params = createLayoutParams();
		if (params != null) parent.setLayoutParams(params);
		mediaView = new MediaListener(context);
		mediaView.setLayoutParams(createContainerLayoutParams());
		mediaView.setOnClickListener(createPlaybackClickListener());
		mediaView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
				surface = new Surface(texture);
				if (handler != null) handler.post(startPlayback);
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
				surface = null;
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
		});
		parent.addView(mediaView);
	}

	/** Called once the controls are in place. */
	protected void finishLayout() {
		if (replayButton != null) replayButton.setLayoutParams(createReplayLayoutParams());
	}

	protected void bindEndCard(AssetType type, AdImageView view) {
		loadImage(type, view);
	}

	protected void start() {
		playVideo();
	}

	protected void rewindVideo() {
		if (player != null && player.isCurrent(adKey)) player.release(adKey);
	}

	protected void resetControls() {
		if (replayButton != null) replayButton.setVisibility(View.GONE);
		if (countdownView != null) countdownView.setVisibility(View.VISIBLE);
	}

	protected void reset() {
		paused = false;
	}

	protected void restart() {
		paused = false;
	}

	@Override
	public boolean markShown() {
		synchronized (shown) {
			shown.add(adKey);
		}
		return super.markShown();
	}

	@Override
	public boolean markHidden() {
		synchronized (shown) {
			shown.remove(adKey);
		}
		return super.markHidden();
	}
}
