package com.elderix.sdk.ratio;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The sizes of the cards' parts, in pixels for this screen: each key has a size in dp, except
 * SCREEN_W and SCREEN_H, the screen itself.
 */
public class DimensionResolver {
	public enum ConfigKey {
		SCREEN_W(-1), SCREEN_H(-2),
		AD_ICON_SIZE(16), CLICK_RANGE(24),
		BANNER_WIDTH(320), BANNER_HEIGHT(50), BANNER_VIDEO_WIDTH(89), BANNER_VIDEO_HEIGHT(50), BANNER_VIDEO_MARGIN(4),
		CARD_BD_W(328), CARD_L_R_PD(16), CARD_T_BTM_PD(8), CARD_POSTER_BD_W(328), CARD_V_SYNCHCARD_H(184),
		CARD_EC_BODY_HEIGHT(120), CARD_EC_PICTURE_INTERVAL(4), CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT(184),
		EXPANDABLE_APPCARD_CARD_HEIGHT(72), EXPANDABLE_BRANDCARD_CARD_HEIGHT(56),
		EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE(12), EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH(24),
		FLIP_BD_W(300), FLIP_BD_H(250), FLIP_VIDEO_SYNCHCARD_BODY_HEIGHT(169), FLIP_VIDEO_SYNCHCARD_CARD_HEIGHT(250),
		MO_BD_W(320), MO_BD_H(180), MO_BD_SIDE_MG(8), MO_VIDEO_SYNCHCARD_BODY_HEIGHT(180), MO_VIDEO_SYNCHCARD_CARD_HEIGHT(260),
		MO_PAGE_IDX_ICON_MG(4), MO_PAGE_IDX_ICON_SZ(6),
		SO_BD_W(320), SO_BD_H(240), SO_VIDEO_SYNCHCARD_BODY_HEIGHT(180), SO_VIDEO_SYNCHCARD_CARD_HEIGHT(320),
		MQ_TAG_H(16), M_TAG_W(28),
		NATIVE_VIDEO_COUNTDOWN_MARGIN(8), NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN(8), NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN(8),
		NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT(24), NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN(8), NATIVE_VIDEO_SPEAKER_SIZE(24),
		SP_REPLAY_MG_T(16), SP_REPLAY_SZ(48), SP_V_COUNTDOWN_R_MG(12), SP_V_COUNTDOWN_TX_SZ(14), SP_V_COUNTDOWN_TX_W(32), SP_V_COUNTDOWN_T_MG(12),
		WATCH_AGAIN_WIDTH(120), WATCH_AGAIN_HEIGHT(36), REPLAY_WIDTH(120), REPLAY_HEIGHT(36),
		G_SKIP_WIDTH(64), G_SKIP_HEIGHT(28), G_ENGAGE_WIDTH(160), G_ENGAGE_HEIGHT(40),
		APP_VIDEO_INSTALL_WIDTH(160), APP_VIDEO_INSTALL_HEIGHT(40), APP_VIDEO_INSTALL_MARGIN(16),
		CONTENT_WIDTH(-1), CONTENT_HEIGHT(-2);

		final int dp;

		ConfigKey(int dp) {
			this.dp = dp;
		}
	}

	private static DimensionResolver instance = null;
	private final DisplayMetrics metrics;

	private DimensionResolver(Context context) {
		this.metrics = context.getResources().getDisplayMetrics();
	}

	public static synchronized DimensionResolver getInstance(Context context) {
		if (instance == null) instance = new DimensionResolver(context.getApplicationContext());
		return instance;
	}

	/** The key's size in pixels; -1 stands for the screen width and -2 for its height. */
	public int resolve(ConfigKey key) {
		if (key.dp == -1) return getScreenWidth();
		if (key.dp == -2) return getScreenHeight();
		return Math.round(key.dp * metrics.density);
	}

	public int getSize(ConfigKey key) { return resolve(key); }
	public int getDimension(ConfigKey key) { return resolve(key); }
	public int getScreenWidth() { return metrics.widthPixels; }
	public int getScreenHeight() { return metrics.heightPixels; }
	public int getWidth() { return getScreenWidth(); }
	public int getHeight() { return getScreenHeight(); }
}
