/*
 * Shared lookup tables and broadcast action names for the lock screen. Helpers such as
 * CameraLauncher, ClockReturnHelper and ConfigUpdater put the action strings into Intents, so
 * senders, receivers and alarm cancels match only while they use the same value. The arrays map
 * style, font, color and drawable indexes to asset paths or resource ids, and some are read as
 * parallel tables.
 */
package com.bribetix.scene.frame.patternphoto.util;

import com.bribetix.scene.frame.patternphoto.R;

import java.io.File;

public class Constants {
	/**
	 * Mutable global switch that any code can change at runtime.
	 */
	public static boolean enabled = true;

	/**
	 * Parallel to styleThumbnails: index i names the style whose preview image is
	 * styleThumbnails[i], and both arrays have four entries.
	 */
	public static final String[] styleNames = { "Slide", "My Name", "My Lover",
			"Puzzle" };

	public static final String[] styleThumbnails = {
			"file:///android_asset/mainscreenstyle/slide_2.jpg",
			"file:///android_asset/mainscreenstyle/myname_2.jpg",
			"file:///android_asset/mainscreenstyle/mylover_2.jpg",
			"file:///android_asset/mainscreenstyle/puzzle_2.jpg" };

	/**
	 * Relative folder with a separator on both sides, appended directly to the external storage
	 * root by DeviceUtils.getAppDirectory.
	 */
	public static final String diyFolderPath = File.separator + "diylocker"
			+ File.separator;

	public static String packageName = "com.bribetix.scene.frame.patternphoto";

	/**
	 * The action names below are not final, so reassigning one at runtime changes it for every
	 * later Intent. An alarm scheduled with the old value can then no longer be cancelled with the
	 * new one. Receivers match the literal text, so the spellings must be kept exactly.
	 */
	public static String SHUFFLE_WALLPAPER = "ACTION_SHUFFLE_WALLPAPER_PATTERNPHOTO";

	public static String UNLOCK_LAUNCHER_ACTION = "ACTION_UNLOCK_PATTERNPHOTO";

	public static String CHANGE_WALLPAPER = "ACTION_CHANGE_WALLPAPER_PATTERNPHOTO";

	public static String UNLOCK_APP_ACTION = "ACTION_UNLOCK_APP_PATTERNPHOTO";

	/**
	 * ClockReturnHelper sends this repeatedly while a clock app is open.
	 */
	public static String ALARMCLOCK_RETURN_LOCKER = "ACTION_CLOCK_RETURN_LOCKER_PATTERNPHOTO";

	public static String SHOW_NOTIFICATION_ACTION = "ACTION_SHOW_APP_MESSAGE_PATTERNPHOTO";

	public static String ITEM_CILICK_ACTION = "ACTION_MESSAGE_ITEM_CILICK_PATTERNPHOTO";

	/**
	 * Sent by CameraLauncher.broadcastOpenCamera with an int extra named ACTION_OPEN_CAMERA.
	 */
	public static String CAMERA_CILICK_ACTION = "ACTION_CILICK_CAMERA_PATTERNPHOTO";

	public static String PREVIEW_LOCKER_ACTION = "ACTION_PREVIEW_LOCKER_PATTERNPHOTO";

	/**
	 * CameraLauncher uses this both to schedule and to cancel camera return broadcasts, so the two
	 * calls must see the same value.
	 */
	public static String CAMERA_RETURN_LOCKER = "ACTION_CAMERA_RETURN_LOCKER_PATTERNPHOTO";

	public static String GOOGLELOGIN_RETURN_LOCKER = "ACTION_GOOGLELOGIN_RETURN_LOCKER_PATTERNPHOTO";

	public static String AUDIO_RETURN_LOCKER = "ACTION_AUDIO_RETURN_LOCKER_PATTERNPHOTO";
	
	public static String lockscreen_ad_action = "ACTION_LOCKSCREEN_AD_PATTERNPHOTO";

	/**
	 * Action of the PendingIntent from ConfigUpdater.createUpdatePendingIntent, which fires every
	 * four hours.
	 */
	public static String update_configuration = "ACTION_UODATE_CONFIGURATION_PATTERNPHOTO";
	
	public static String DELETE_MESSAGE_ACTION = "ACTION_DELETE_APP_MESSAGE_PATTERNPHOTO";

	public static String EXTRA_NOTIFICATION_FROM = "EXTRA_NOTIFICATION_FROM_PATTERNPHOTO";
	
	public static String EXTRA_NOTIFICATION = "EXTRA_NOTIFICATION_PATTERNPHOTO";
	
	public static String CLEAN_MOBILE_ACTION = "ACTION_CLEAN_MOBILE_PATTERNPHOTO";

	public static String CHANGE_ACTION = "ACTION_CHANGE_PATTERNPHOTO";

	/**
	 * Holds a single entry, so the only valid index is 0.
	 */
	public static final int[] lockLayouts = {
			R.layout.lock_screen_horizontal };

	/**
	 * Fifteen color resource ids, at indexes 0 to 14.
	 */
	public static final int[] textColors = { R.color.text_color_0,
			R.color.text_color_1, R.color.text_color_2, R.color.text_color_3,
			R.color.text_color_4, R.color.text_color_5, R.color.text_color_6,
			R.color.text_color_7, R.color.text_color_8, R.color.text_color_9,
			R.color.text_color_10, R.color.text_color_11, R.color.text_color_12,
			R.color.text_color_13, R.color.text_color_14 };

	/**
	 * Holds the same nine font files as fontFilesWithDefault but in another order, so an index
	 * means a different file in each: index 3 is font4.otf here and font3.otf there.
	 */
	public static final String[] fontFiles = { "font3.otf", "font1.otf",
			"font2.otf", "font4.otf", "font5.otf", "font6.otf", "font7.otf",
			"font8.otf", "font9.otf", "" };

	public static final String[] fontFilesWithDefault = { "", "font1.otf",
			"font2.otf", "font3.otf", "font4.otf", "font5.otf", "font6.otf",
			"font7.otf", "font8.otf", "font9.otf" };

	/**
	 * Zero-length arrays. The style group tables below are built from them, so iterating any group
	 * row visits no ids.
	 */
	public static final int[] emptyIntArrayC = {};
	public static final int[] emptyIntArrayD = {};
	public static final int[] emptyIntArrayE = {};
	public static final int[] emptyIntArrayF = {};
	public static final int[] emptyIntArrayG = {};
	public static final int[] emptyIntArrayH = {};
	public static final int[] emptyIntArrayI = {};
	public static final int[] emptyIntArrayJ = {};
	public static final int[] emptyIntArrayK = {};
	public static final int[] emptyIntArrayL = {};
	public static final int[] emptyIntArrayM = {};
	public static final int[] emptyIntArrayN = {};
	public static final int[] emptyIntArrayO = {};
	public static final int[] emptyIntArrayP = {};
	public static final int[] emptyIntArrayQ = {};
	public static final int[] emptyIntArrayR = {};
	public static final int[] emptyIntArrayS = {};

	/**
	 * Ten puzzle shape drawables, at indexes 0 to 9.
	 */
	public static final int[] lockPuzzleDrawables = {
			R.drawable.lock_puzzle_rect, R.drawable.lock_puzzle_circle,
			R.drawable.lock_puzzle_prism, R.drawable.lock_puzzle_octagon,
			R.drawable.lock_puzzle_triangle, R.drawable.lock_puzzle_flower_10,
			R.drawable.lock_puzzle_flower_4, R.drawable.lock_puzzle_star,
			R.drawable.lock_puzzle_hexagon, R.drawable.lock_puzzle_egg };

	/**
	 * Read alongside lockStyleItemDrawables: both hold 23 entries whose names follow the same
	 * order, so one index selects a matching pair.
	 */
	public static final int[] lockStyleNormalDrawables = {
			R.drawable.lock_style_normal_love,
			R.drawable.lock_style_normal_circle,
			R.drawable.lock_style_normal_start,
			R.drawable.lock_style_normal_rect,
			R.drawable.lock_style_normal_prism,
			R.drawable.lock_style_normal_triangle,
			R.drawable.lock_style_normal_hexagon,
			R.drawable.lock_style_normal_apple,
			R.drawable.lock_style_normal_strawberry,
			R.drawable.lock_style_normal_pear,
			R.drawable.lock_style_normal_miky,
			R.drawable.lock_style_normal_doulaameng,
			R.drawable.lock_style_normal_kety,
			R.drawable.lock_style_normal_robot,
			R.drawable.lock_style_normal_medal,
			R.drawable.lock_style_normal_alarmclock,
			R.drawable.lock_style_normal_flower,
			R.drawable.lock_style_normal_strawberry_2,
			R.drawable.lock_style_normal_leaf,
			R.drawable.lock_style_normal_crab,
			R.drawable.lock_style_normal_crown,
			R.drawable.lock_style_normal_fish,
			R.drawable.lock_style_item_rect_2 };

	public static final int[] lockStyleItemDrawables = {
			R.drawable.lock_style_item_love, R.drawable.lock_style_item_circle,
			R.drawable.lock_style_item_start, R.drawable.lock_style_item_rect,
			R.drawable.lock_style_item_prism,
			R.drawable.lock_style_item_triangle,
			R.drawable.lock_style_item_hexagon,
			R.drawable.lock_style_item_apple,
			R.drawable.lock_style_item_strawberry,
			R.drawable.lock_style_item_pear, R.drawable.lock_style_item_miky,
			R.drawable.lock_style_item_duolaameng,
			R.drawable.lock_style_item_kety, R.drawable.lock_style_item_robot,
			R.drawable.lock_style_item_medal, R.drawable.lock_style_item_alarm,
			R.drawable.lock_style_item_flower,
			R.drawable.lock_style_item_strawberry_2,
			R.drawable.lock_style_item_leaf, R.drawable.lock_style_item_crab,
			R.drawable.lock_style_item_crown, R.drawable.lock_style_item_fish,
			R.drawable.lock_style_item_rect_2 };

	/**
	 * Thirteen asset URLs for lock style previews, at indexes 0 to 12.
	 */
	public static final String[] lockStyleImages = {
			"file:///android_asset/lockstyle/slide_1.jpg",
			"file:///android_asset/lockstyle/pattern_1.jpg",
			"file:///android_asset/lockstyle/digit_1.jpg",
			"file:///android_asset/lockstyle/dpicture_1.jpg",
			"file:///android_asset/lockstyle/ppicture_1.jpg",
			"file:///android_asset/lockstyle/lpicture_1.jpg",
			"file:///android_asset/lockstyle/myname_1.jpg",
			"file:///android_asset/lockstyle/mylover_1.jpg",
			"file:///android_asset/lockstyle/cpicture_1.jpg",
			"file:///android_asset/lockstyle/gpicture_1.jpg",
			"file:///android_asset/lockstyle/cpattern_1.jpg",
			"file:///android_asset/lockstyle/gpicture_1.jpg",
			"file:///android_asset/lockstyle/mixpattern_1.jpg", };

	/**
	 * Four rows, the same count as styleNames; each row is one of the zero-length arrays above.
	 */
	public static final int[][] normalStyleGroupIds = {
			Constants.emptyIntArrayR, Constants.emptyIntArrayM,
			Constants.emptyIntArrayE, Constants.emptyIntArrayI };

	/**
	 * Same shape as normalStyleGroupIds, built from a different set of the zero-length arrays.
	 */
	public static final int[][] itemStyleGroupIds = { Constants.emptyIntArrayQ,
			Constants.emptyIntArrayN, Constants.emptyIntArrayF,
			Constants.emptyIntArrayJ };

	/**
	 * Seven category labels, at indexes 0 to 6.
	 */
	public static final String[] categoryNames = { "VIP", "Love", "Animal",
			"Flower", "Landscape", "Festival", "Other" };
}
