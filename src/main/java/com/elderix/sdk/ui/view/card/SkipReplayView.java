/*
 * Provides the shared skip, replay and countdown controls and the playback toggle for end-card
 * views. Subclasses call createSkipButton, createReplayButton and attachEndCard while building
 * their layout. Replay and playback clicks report to the listener first, then to the tracker (on
 * replay only), then to the playbackListener. The paused flag is shared state: each toggle flips
 * it and picks the pause or resume path. Sizes come from dimens keys, and images come from
 * drawableCache.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.ratio.DimensionResolver;
import com.elderix.sdk.ratio.DimensionResolver.ConfigKey;
import com.elderix.sdk.model.AdFormat;
import com.elderix.sdk.model.Campaign;
import com.elderix.sdk.model.asset.AssetType;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.widget.CountdownView;

public class SkipReplayView extends EndCardBase {
	protected ImageButton skipButton = null;
	
	public SkipReplayView(Context context, AdFormat adType, Campaign adData, ViewFactory.AdEventListener listener) {
		super(context, adType, adData, listener);
	}
	
	@Override
	protected RelativeLayout.LayoutParams createLayoutParams() {
		// Returning null leaves sizing to subclasses, which override this with the bound width and
		// height.
		return null;
	}
	
	protected ImageButton createSkipButton() {
		// The VIEW format gets no skip button, so callers must accept a null result.
		if (adType == AdFormat.VIEW) {
			return null;
		}
		
		RelativeLayout.LayoutParams skipLayoutParams = new RelativeLayout.LayoutParams(dimens.resolve(ConfigKey.G_SKIP_WIDTH), dimens.resolve(ConfigKey.G_SKIP_HEIGHT));
		skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		ImageButton button = new ImageButton(context);
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		button.setLayoutParams(skipLayoutParams);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		
		button.setBackgroundDrawable(drawableCache.loadDrawable("btn_skip_nm.png"));
		button.setOnTouchListener(com.elderix.sdk.log.ImageLoader.createTouchListener(drawableCache.loadDrawable("btn_skip_at.png"), drawableCache.loadDrawable("btn_skip_nm.png")));
		
		return button;
	}
	
	@Override
	protected View.OnClickListener createPlaybackClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				togglePlayback();
			}
		};
	}
	
	protected void togglePlayback() {
		// When a guard is present and refuses to play this adKey, the click is ignored and paused
		// stays unchanged.
		if (guard != null && !guard.canPlay(adKey)) {
			return;
		}
		
		// paused is flipped first, so the branch below acts on the new state. Pausing calls
		// onReset, and resuming calls onDetach.
		paused = !paused;
		
		if (paused) {
			if (listener != null) {
				listener.onPause();
			}
			
			onReset();
		} else {
			if (listener != null) {
				listener.onResume();
			}
			
			onDetach();
		}
		
		// The playbackListener is notified last, after the listener and the view's own hook have
		// handled the change.
		if (playbackListener != null) {
			playbackListener.onToggle();
		}
	}
	
	@Override
	protected View.OnClickListener createReplayClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onReplay();
				}
				
				// The order on replay is listener callback, then tracking, then the
				// playbackListener, and only then restart.
				if (tracker != null) {
					tracker.track();
				}
				
				if (playbackListener != null) {
					playbackListener.onReplay();
				}
				restart();
			}
		};
	}
	
	protected int getSideMargin() {
		switch(adType) {
		// VIEW and SPLASH use no side margin. Every other format adds the resolved side margin to
		// right-aligned widgets.
		case VIEW:
		case SPLASH:
			return 0;
		default:
			return dimens.resolve(DimensionResolver.ConfigKey.MO_BD_SIDE_MG);
		}
	}
	
	protected void attachEndCard(ViewGroup container) {
		// Nothing is added without a countdown. When one is added, finishLayout runs again so the
		// new view is laid out.
		if (hasCountdown) {
			countdownView = createCountdownView();
			container.addView(countdownView);
    		finishLayout();
		}
	}
	
	@Override
	protected RelativeLayout.LayoutParams createReplayLayoutParams() {
		RelativeLayout.LayoutParams playlayout = new RelativeLayout.LayoutParams(dimens.resolve(ConfigKey.REPLAY_WIDTH), dimens.resolve(ConfigKey.REPLAY_HEIGHT));
		playlayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		return playlayout;
	}
	
	protected CountdownView createCountdownView() {
		if (!hasCountdown) {
			return null;
		}
		
		// The height reuses the countdown text-size key, so the box is as tall as its text size.
		RelativeLayout.LayoutParams showlayout = new RelativeLayout.LayoutParams(dimens.resolve(DimensionResolver.ConfigKey.SP_V_COUNTDOWN_TX_W), dimens.resolve(DimensionResolver.ConfigKey.SP_V_COUNTDOWN_TX_SZ));
		showlayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		showlayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		showlayout.topMargin = dimens.resolve(DimensionResolver.ConfigKey.SP_V_COUNTDOWN_T_MG);
		// The right inset combines the countdown margin with the format's side margin. For
		// example, 10 plus 16 gives 26, while VIEW and SPLASH keep just 10.
		showlayout.rightMargin = dimens.resolve(DimensionResolver.ConfigKey.SP_V_COUNTDOWN_R_MG) + getSideMargin();
		showlayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		VideoAsset asset = (VideoAsset)adData.getAsset(AssetType.VIDEO);
		// The countdown starts from the video asset's duration, so the campaign must provide a
		// VIDEO asset of type VideoAsset.
		int duration = asset.getDuration();
		
		CountdownView countdownView = new CountdownView(context, duration, dimens.resolve(DimensionResolver.ConfigKey.SP_V_COUNTDOWN_TX_SZ));
		countdownView.setLayoutParams(showlayout);
		
		return countdownView;
	}
	
	protected ImageButton createReplayButton() {
		RelativeLayout.LayoutParams replaylayout = new RelativeLayout.LayoutParams(dimens.resolve(DimensionResolver.ConfigKey.SP_REPLAY_SZ), dimens.resolve(DimensionResolver.ConfigKey.SP_REPLAY_SZ));
		replaylayout.topMargin = dimens.resolve(DimensionResolver.ConfigKey.SP_REPLAY_MG_T);
		replaylayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		ImageButton button = new ImageButton(context);
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		button.setLayoutParams(replaylayout);
		// The replay button starts GONE, and its click runs the replay listener built above.
		button.setVisibility(View.GONE);
		button.setOnClickListener(createReplayClickListener());
		
		button.setBackgroundDrawable(drawableCache.loadDrawable("btn_play_nm.png"));
		button.setOnTouchListener(com.elderix.sdk.log.ImageLoader.createTouchListener(drawableCache.loadDrawable("btn_play_at.png"), drawableCache.loadDrawable("btn_play_nm.png")));
		return button;
	}
}
