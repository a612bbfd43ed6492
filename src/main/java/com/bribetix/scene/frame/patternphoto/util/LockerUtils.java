/*
 * Static helpers for a lock-screen app. They build fixed file paths in the app's private data
 * folder and in an external folder, and they decode, scale, blur, rotate and save bitmaps. They
 * also inspect installed packages, running tasks and secure settings, open other apps or store
 * pages, and compute on-screen positions for pattern cells. Wallpaper bitmaps are shared with
 * BitmapScaler under string keys: blurWallpaper stores its results there, and the recycle methods
 * pull and recycle them. Static package lists and a lazily filled home-package cache are
 * process-wide state. Many methods swallow exceptions and return null, false, an empty string or
 * an unchanged object instead of throwing.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.CleanNoticeActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.pattern.style.ThemePaths;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallpaperStorage;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapBlurUtils;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.preferences.EnvPreferences;
import com.bribetix.scene.frame.patternphoto.service.LockScreenService;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclableDrawable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members; its static initializers fill the package lists when the class is
 * loaded.
 */
public class LockerUtils {

	/**
	 * Returns true when the system download provider is enabled. When it is in any of the three
	 * disabled states, opens that package's app-details settings screen in a new task and returns
	 * false right away, without waiting for the user, so the caller must check again later. Any
	 * exception, such as the package not existing on the device, also yields false.
	 */
	public static boolean ensureDownloadsEnabled(Context context) {
		boolean ensured = true;
		try {
			PackageManager pm = context.getPackageManager();
			int state = pm
					.getApplicationEnabledSetting("com.android.providers.downloads");
			if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
				Intent intent = new Intent(
						"android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.parse("package:com.android.providers.downloads");
				intent.setData(uri);
				context.startActivity(intent);
				ensured = false;
			}
		} catch (Exception e) {
			ensured = false;
		}
		return ensured;
	}

	/**
	 * Fixed file names under the app's private data folder; these getters only build the string
	 * and neither create nor check the file. This path is also what copyAssetToWallpaper writes
	 * and getBlurredWallpaper reads.
	 */
	public static String getBackgroundPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "background.png";
	}

	public static String getMyPhotoPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "myphoto.jpg";
	}

	public static String getMyPhotoMaskPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "myphoto_mask.jpg";
	}

	public static String getMyBoyPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "myboy.jpg";
	}

	public static String getMyGirlPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "mygirl.jpg";
	}

	public static String getMyBoyMaskPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "myboy_mask.jpg";
	}

	public static String getMyGirlMaskPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "mygirl_mask.jpg";
	}

	public static String getPuzzlePath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "puzzle.jpg";
	}

	public static String getPuzzleMaskPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "puzzle_mask.jpg";
	}

	/**
	 * Returns null when external storage is not mounted. mkdir creates only the last folder level,
	 * so if a parent is missing the folder stays absent and writes to the returned path fail. The
	 * file name is appended directly, so the folder path from Constants must end with a separator.
	 */
	public static String getTattooLockerPath(Context context) {
		String path = getExternalDirPath();
		if (path != null) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			path = path + "TattooLocker.jpg";
		}
		return path;
	}

	/**
	 * Unlike the neighbouring getters this one does not create the folder, so it depends on the
	 * folder already existing.
	 */
	public static String getSharePhotoPath() {
		String path = getExternalDirPath();
		if (path != null) {
			path = path + "share_photo.jpg";
		}
		return path;
	}

	public static String getShareHeaderPath(Context context) {
		String path = getExternalDirPath();
		if (path != null) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			path = path + "share_header1.jpg";
		}
		return path;
	}

	/**
	 * Copies the bundled share image to the share photo path and returns the
	 * given uri unchanged.
	 */
	public static String copyShareFbAsset(Context context, String uri) {

		InputStream is = null;
		FileOutputStream os = null;
		try {
			// When storage is not mounted the path is null and the File constructor throws; the
			// catch below then leaves nothing written.
			File image = new File(getSharePhotoPath());
			os = new FileOutputStream(image);
			is = context.getAssets().open("share_fb.jpg");
			// FileUtils.copyStream does the transfer; both streams are closed in finally whichever
			// step fails.
			FileUtils.copyStream(is, os);
		} catch (Exception e) {

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
		return uri;
	}

	public static String getTempPath() {
		String path = getExternalDirPath();
		if (path != null) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			path = path + "temp.png";
		}
		return path;
	}

	public static String getPtNormalPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "ptnormal.png";
	}

	public static String getPtPressedPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "ptpressed.png";
	}

	public static String getPtInNormalPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "ptinnormal.png";
	}

	public static String getPtInPressedPath(Context context) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "ptinpressed.png";
	}

	/**
	 * The name is inserted as given, with a matching mask file: name "3" gives dataDir +
	 * "/pnin_3.jpg" and "pnin_mask_3.jpg". No escaping is applied, so a name holding a separator
	 * points into a subfolder.
	 */
	public static String getPnInPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator + "pnin_"
				+ name + ".jpg";
	}

	public static String getPnInMaskPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "pnin_mask_" + name + ".jpg";
	}

	public static String getGpInMaskPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "gpin_mask_" + name + ".jpg";
	}


	public static String getGpInPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator + "gpin_"
				+ name + ".jpg";
	}

	public static String getLnInPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator + "lnin_"
				+ name + ".jpg";
	}

	public static String getLnInMaskPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "lnin_mask_" + name + ".jpg";
	}

	public static String getCnInPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator + "cnin_"
				+ name + ".jpg";
	}

	public static String getCnInMaskPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "cnin_mask_" + name + ".jpg";
	}

	public static String getPpInPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator + "ppin_"
				+ name + ".jpg";
	}

	public static String getPpInMaskPath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator
				+ "ppin_mask_" + name + ".jpg";
	}

	public static String getDataFilePath(Context context, String name) {
		return context.getApplicationInfo().dataDir + File.separator + name;
	}

	/**
	 * Renders the view into a new ARGB_8888 bitmap of its current size. The view must already be
	 * laid out, because Bitmap.createBitmap rejects a zero width or height. The background
	 * drawable is drawn first, then the view draws over it.
	 */
	public static Bitmap captureView(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		}
		view.draw(canvas);
		return b;
	}

	/**
	 * Returns null, not an empty list, when either argument is null, so callers must check.
	 */
	public static List<ResolveInfo> queryActivities(PackageManager pm,
			Intent intent) {
		if (pm == null || intent == null) {
			return null;
		}
		return pm.queryIntentActivities(intent, 0);
	}

	public static boolean isJellyBeanMr2OrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * Formats in the default time zone with the 24-hour pattern, e.g. half past two in the
	 * afternoon gives "14:30".
	 */
	public static String formatTime(long milliseconds) {
		Date date = new Date(milliseconds);
		return timeFormat.format(date);
	}

	/**
	 * isInteractive exists from API 20, so older releases use the deprecated isScreenOn; any
	 * failure reports the screen as off.
	 */
	@SuppressLint("NewApi")
	public static boolean isScreenOn(Context context) {
		boolean isScreenOn = false;
		try {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			if (Build.VERSION.SDK_INT >= 20) {
				isScreenOn = pm.isInteractive();
			} else {
				isScreenOn = pm.isScreenOn();
			}
		} catch (Exception e) {

		}
		return isScreenOn;
	}

	/**
	 * Built once when the class loads, so a later change of the default locale does not reach it.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
			Locale.getDefault());

	/**
	 * Cleared by cancelAlarm.
	 */
	private static boolean alarmSet = false;
	/**
	 * Clock app package names; the repeated entry does not affect lookups with contains.
	 */
	private static final List<String> alarmClockPackages = new ArrayList<String>();

	/**
	 * Public mutable lists shared across the process; only chatAppPackages is filled here, and the
	 * other two start empty.
	 */
	public static final List<String> chatAppPackages = new ArrayList<String>();
	public static final List<String> trackedPackages = new ArrayList<String>();
	public static final List<String> blockedPackages = new ArrayList<String>();

	static {
		alarmClockPackages.add("com.android.alarmclock");
		alarmClockPackages.add("com.android.deskclock");
		alarmClockPackages.add("com.google.android.deskclock");
		alarmClockPackages.add("com.alarmclock.xtreme");
		alarmClockPackages.add("com.alarmclock.xtreme.free");
		alarmClockPackages.add("com.dianxinos.clock");
		alarmClockPackages.add("com.zdworks.android.zdclock");
		alarmClockPackages.add("com.zdworks.android.pad.zdclock");
		alarmClockPackages.add("com.caynax.alarmclock");
		alarmClockPackages.add("com.andronicus.ledclock");
		alarmClockPackages.add("com.elinasoft.alarmclock");
		alarmClockPackages.add("com.malangstudio.alarmmon");
		alarmClockPackages.add("com.augmentedminds.waveAlarm");
		alarmClockPackages.add("com.macropinch.axe");
		alarmClockPackages.add("com.alarming.alarmclock");
		alarmClockPackages.add("com.apalon.myclockfree");
		alarmClockPackages.add("com.clocktalent");
		alarmClockPackages.add("com.jianjian.clock.activity");
		alarmClockPackages.add("cn.menue.alarmalert");
		alarmClockPackages.add("org.woodroid.alarmlady");
		alarmClockPackages.add("com.htc.android.worldclock");
		alarmClockPackages.add("com.sec.android.app.clockpackage");
		alarmClockPackages.add("com.lge.clock");
		alarmClockPackages.add("com.oppo.alarmclock");
		alarmClockPackages.add("com.smartisan.clock");
		alarmClockPackages.add("com.lenovomobile.deskclock");
		alarmClockPackages.add("zte.com.cn.alarmclock");
		alarmClockPackages.add("com.sonyericsson.organizer");
		
		alarmClockPackages.add("com.asus.deskclock");
		alarmClockPackages.add("com.android.BBKClock");
		alarmClockPackages.add("cn.nubia.deskclock.preset");
		alarmClockPackages.add("com.apalon.myclockfree");
		alarmClockPackages.add("com.nldoy.alarmclock");
		

		chatAppPackages.add("com.facebook.orca");
		chatAppPackages.add("jp.naver.line.android");
		chatAppPackages.add("com.whatsapp");
	}
	/**
	 * launcherPackages lists packages that collectNonSystemPackages leaves out; homePackages is
	 * the cache behind getHomePackages.
	 */
	public static final List<String> launcherPackages = new ArrayList<String>();
	public static List<String> homePackages = new ArrayList<String>();

	static {
		launcherPackages.add("com.zuimeia.suite.lockscreen");
		launcherPackages.add("com.zuimeia.suite.lockscreen.international");
		launcherPackages.add("com.jiubang.goscreenlock");
		launcherPackages.add("com.yy.only");
		launcherPackages.add("com.cmcm.locker");
		launcherPackages.add("com.qigame.lock");
		launcherPackages.add("com.apusapps.launcher");
		launcherPackages.add("com.qihoo360.launcher");
		launcherPackages.add("com.ksmobile.launcher");
		launcherPackages.add("com.hola.launcher");
		launcherPackages.add("com.gau.go.launcherex");
		launcherPackages.add("com.buzzpia.aqua.launcher");
		launcherPackages.add("com.kk.launcher");
		launcherPackages.add("com.teslacoilsw.launcher");
		launcherPackages.add("com.zeroteam.zerolauncher");
	}

	/**
	 * Fills the cache on first use with every activity answering the HOME intent under
	 * default-only matching. Once the cache is non-empty it is returned as is, so a launcher
	 * installed later is not picked up in this process. If the query found nothing or threw, the
	 * next call queries again. The returned list is the shared field itself.
	 */
	public static List<String> getHomePackages(Context context) {
		if (null == homePackages || homePackages.size() <= 0) {
			try {
				PackageManager pm = context.getPackageManager();
				Intent filter = new Intent(Intent.ACTION_MAIN);
				filter.addCategory(Intent.CATEGORY_HOME);
				List<ResolveInfo> resolves = pm.queryIntentActivities(filter,
						PackageManager.MATCH_DEFAULT_ONLY);
				for (ResolveInfo resolve : resolves) {
					homePackages.add(resolve.activityInfo.packageName);
				}

			} catch (Exception e) {

			}
		}
		return homePackages;
	}

	public static boolean isHomePackage(Context context, String packageName) {
		return getHomePackages(context).contains(packageName);
	}

	/**
	 * Compares the package from getTopPackageName with the home packages; an empty top name from
	 * that method gives false.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isHomeForeground(Context context) {
		String currentPackageName = LockerUtils.getTopPackageName(context);
		return isHomePackage(context, currentPackageName);
	}

	/**
	 * Rebuilds a broadcast PendingIntent with the same action and request code 0 so AlarmManager
	 * matches the one scheduled elsewhere; a differing action or request code would leave that
	 * alarm in place.
	 */
	public static void cancelAlarm(Context context) {
		alarmSet = false;
		ClockReturnHelper.cancelClockReturn();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(Constants.ALARMCLOCK_RETURN_LOCKER);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		am.cancel(pendingIntent);
	}

	/**
	 * Checks if external storage is available for read and write
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null when storage is not mounted; each external path getter above passes that null
	 * on.
	 */
	public static String getExternalDirPath() {
		if (isExternalStorageMounted()) {
			return Environment.getExternalStorageDirectory()
					+ Constants.diyFolderPath;
		}
		return null;
	}

	/**
	 * Routes by package. The messaging package opens the SMS/MMS conversation list by MIME type,
	 * and the phone package opens the dialer with targetNumber filled in, without placing the
	 * call. This app's own package opens its store page, and everything else goes to
	 * launchPackage. Returns false only when an exception escapes here; launchPackage swallows its
	 * own errors, so a failed launch there still returns true.
	 */
	public static boolean openTargetApp(Context context, String packageName,
			String targetNumber) {
		try {
			if ("com.android.mms".equals(packageName)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType("vnd.android-dir/mms-sms");
				context.startActivity(intent);
			} else if ("com.android.phone".equals(packageName)) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + targetNumber));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (Constants.packageName.equals(packageName)) {
				PlayStoreOpener.openUrl(
						context,
						"market://details?id=com.ztapps.bribetix&referrer=utm_source%3DTatooLocker_updates%26utm_medium%3Dcpc",
						true);
			} else {
				launchPackage(context, packageName);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * From Lollipop on, scans the running processes and returns the package of the first entry
	 * that hosts exactly one package. Before Lollipop, returns the package of the top activity of
	 * the most recent task. Both paths give an empty string when nothing is found, and only the
	 * older path is wrapped in a try.
	 */
	@SuppressWarnings("deprecation")
	public static String getTopPackageName(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ActivityManager mActivityManager = (ActivityManager) context
					.getApplicationContext().getSystemService(
							Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> pis = mActivityManager
					.getRunningAppProcesses();
			if (null != pis) {
				for (ActivityManager.RunningAppProcessInfo processInfo : pis) {
					if (null != processInfo) {
						final int topLength = 1;
						String[] pkg = processInfo.pkgList;
						if (pkg.length == topLength) {
							return pkg[0];
						}
					}
				}
			}
			return "";
		} else {
			try {
				ActivityManager mActivityManager = (ActivityManager) context
						.getApplicationContext().getSystemService(
								Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> mRunningActivities = mActivityManager
						.getRunningTasks(1);
				return mRunningActivities != null
						&& mRunningActivities.size() > 0 ? mRunningActivities
						.get(0).topActivity.getPackageName() : "";
			} catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * Yields a class name only below Lollipop; on newer releases it returns an empty string.
	 */
	@SuppressWarnings("deprecation")
	public static String getTopClassName(Context context) {
		if (Build.VERSION.SDK_INT
				 < Build.VERSION_CODES.LOLLIPOP) {
			try {
				ActivityManager mActivityManager = (ActivityManager) context
						.getApplicationContext().getSystemService(
								Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> mRunningActivities = mActivityManager
						.getRunningTasks(1);
				return mRunningActivities != null
						&& mRunningActivities.size() > 0 ? mRunningActivities
						.get(0).topActivity.getClassName() : "";

			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	/**
	 * The secure setting holds flattened component names separated by colons. A match on the
	 * package alone counts, whatever the component class, and entries that do not parse are
	 * skipped.
	 */
	public static boolean isNotificationListenerEnabled(Context context) {
		String notificationListeners = Settings.Secure.getString(
				context.getContentResolver(),
				"enabled_notification_listeners");
		if (!TextUtils.isEmpty(notificationListeners)) {
			String[] names = notificationListeners.split(":");
			for (int i = 0; i < names.length; i++) {
				ComponentName cn = ComponentName.unflattenFromString(names[i]);
				if (null != cn) {
					if (cn.getPackageName().equals(Constants.packageName))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Needs both conditions: an enabled accessibility service belongs to this package, and the
	 * global accessibility switch reads 1. Each read is guarded on its own, so a failure in either
	 * makes the result false.
	 */
	public static boolean isAccessibilityServiceEnabled(Context context) {
		boolean serviceEnabled = false;
		try {
			String names = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (!TextUtils.isEmpty(names)) {
				String[] splits = names.split(":");
				for (int i = 0; i < splits.length; i++) {
					ComponentName cn = ComponentName.unflattenFromString(splits[i]);
					if (null != cn) {
						if (cn.getPackageName().equals(Constants.packageName)) {
							serviceEnabled
									 = true;
							break;
						}
					}
				}
			}

		} catch (Exception e) {
		}

		boolean accessibilityEnabled = false;
		try {
			accessibilityEnabled = Settings.Secure.getInt(
					context.getContentResolver(),
					android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
		} catch (Exception e) {

		}

		return serviceEnabled && accessibilityEnabled;
	}

	/**
	 * Picks a JPEG quality from the source file size, then decodes with a power-of-two sample size
	 * and writes to destinationPath. Thresholds in bytes: above 2,048,000 gives 30, above
	 * 1,024,000 gives 50, above 819,200 gives 60, above 307,200 gives 80, above 204,800 gives 85,
	 * otherwise 90. For example, a 900,000-byte file is saved at 60. Decode or write failures are
	 * only printed.
	 */
	public static void saveScaledJpeg(String sourcePath,
			String destinationPath, int requestWidth, int requestHeight) {
		int jpegQuality = 90;
		File tmpFile = new File(sourcePath);
		boolean shouldInSampleSize = false;
		if (tmpFile.length() > (1000 * 2048)) {
			jpegQuality = 30;
			// Only the largest files with a tall request (height 1920 or more) use the rule in
			// calculateSampleSize that keeps shrinking while either side is too large.
			shouldInSampleSize = requestHeight >= 1920 ? true : false;
		} else if (tmpFile.length() > (500 * 2048)) {
			jpegQuality = 50;
		} else if (tmpFile.length() > (400 * 2048)) {
			jpegQuality = 60;
		} else if (tmpFile.length() > (150 * 2048)) {
			jpegQuality = 80;
		} else if (tmpFile.length() > (100 * 2048)) {
			jpegQuality = 85;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass fills only the dimensions into options; no pixels are allocated.
		BitmapFactory.decodeFile(sourcePath, options);
		options.inSampleSize = calculateSampleSize(options, requestWidth,
				requestHeight, shouldInSampleSize);

		options.inJustDecodeBounds = false;
		Bitmap sbMap = null;
		BufferedOutputStream out = null;

		try {
			sbMap = BitmapFactory.decodeFile(sourcePath, options);
			out = new BufferedOutputStream(new FileOutputStream(destinationPath));
			sbMap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);

		} catch (final NullPointerException e) {
			e.printStackTrace();

		} catch (final FileNotFoundException e) {
			e.printStackTrace();

		} catch (final OutOfMemoryError e) {
			e.printStackTrace();

		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			// The decoded bitmap is temporary, so it is recycled once written, on success or
			// failure.
			if (null != sbMap && sbMap.isRecycled() == false) {
				sbMap.recycle();
			}

		}

	}

	/**
	 * RGB_565 uses two bytes per pixel instead of four, so the result has no alpha channel.
	 */
	public static Bitmap decodeRawResource(Context context, int id) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(id);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Starts at 1 and doubles while half of the image size, divided by the current value, stays
	 * above the request. With shouldInSampleSize the loop continues while either side is too
	 * large, otherwise only while both are. Example: a 1200 by 4000 image requested at 1080 by
	 * 1920 has halves 600 and 2000. The either-side rule doubles once to 2, while the both-sides
	 * rule stays at 1 because 600 is not above 1080. Returns 1 when the image already fits.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options,
			int requestWidth, int requestHeight, boolean shouldInSampleSize) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > requestHeight || width > requestWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			if (shouldInSampleSize) {
				while (halfHeight / inSampleSize > requestHeight
						|| halfWidth / inSampleSize > requestWidth) {
					inSampleSize *= 2;
				}

			} else {
				// Calculate the largest inSampleSize value that is a power of 2
				// and keeps both
				// height and width larger than the requested height and width.
				while ((halfHeight / inSampleSize) > requestHeight
						&& (halfWidth / inSampleSize) > requestWidth) {
					inSampleSize *= 2;
				}
			}
		}
		return inSampleSize;
	}

	/**
	 * Appends a separator to the app's external Downloads files folder; the pattern paths below
	 * build on it.
	 */
	public static String getDownloadsDirPath(Context context) {
		return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
				+ File.separator;
	}

	public static String getPatternDirPath(Context context) {
		return getDownloadsDirPath(context) + ThemePaths.styleDir;
	}

	/**
	 * Keeps only the part after the last slash, e.g. "styles/red/dot.png" gives "dot.png". A name
	 * with no slash is used whole, because lastIndexOf returns -1 and the start becomes 0.
	 */
	public static String getPatternFilePath(Context context, String name) {
		int sprIndex = name.lastIndexOf("/") + 1;
		return getPatternDirPath(context) + name.substring(sprIndex);
	}

	public static String getCropImagePath(String path, int style) {
		return path + "image_crop_" + style + ".png";
	}

	public static String getPreviewPath(String currentPath) {
		return currentPath + File.separator + "preview.jpg";
	}

	public static String getConfPath(String currentPath) {
		return currentPath + File.separator + "conf.json";
	}

	public static String getOnlineStylePath(Context context) {
		return getPatternDirPath(context) + "online_style.png";
	}

	/**
	 * PNG is lossless, so the quality of 100 has no effect. Errors are silent, and the bitmap
	 * stays with the caller.
	 */
	public static void saveBitmapPng(String path, Bitmap bitmap) {
		OutputStream os = null;
		try {
			File dest = new File(path);
			if (!dest.exists()) {
				dest.createNewFile();
			}
			os = new FileOutputStream(dest);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (Exception e) {
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * The test is written as constant.endsWith(type), so it is true for the full constant and also
	 * for a trailing part of it such as "OUT_APP". The out path is decoded first. The in path is
	 * used instead when that decode gives null, when the type also matches the in-app constant, or
	 * when decoding throws.
	 */
	public static Bitmap decodePatternBitmap(String type, String inPath, String outPath) {
		Bitmap bm = null;
		try {
			if ("PATTERN_OUT_APP".endsWith(type)) {
				bm = BitmapFactory.decodeFile(outPath);
			}
			if(bm == null || "PATTERN_IN_APP".endsWith(type)){
				bm = BitmapFactory.decodeFile(inPath);
			}
		} catch (Exception e) {
			bm = BitmapFactory.decodeFile(inPath);
		}
		return bm;
	}


	/**
	 * Same source choice as decodePatternBitmap, wrapped in a RecyclableDrawable; the bitmap
	 * inside may be null if neither file decodes.
	 */
	public static RecyclableDrawable loadPatternDrawable(Resources r, String type, String outPath,
			String inPath) {
		Bitmap bm = null;
		try {
			if ("PATTERN_OUT_APP".endsWith(type)) {
				bm = BitmapFactory.decodeFile(outPath);
			}
			if(bm == null || "PATTERN_IN_APP".endsWith(type)){
				bm = BitmapFactory.decodeFile(inPath);
			}
		} catch (Exception e) {
			bm = BitmapFactory.decodeFile(inPath);
		}
		return new RecyclableDrawable(r, bm);
	}

	/**
	 * Unlike the other save helpers, this one recycles the passed bitmap and requests garbage
	 * collection once the stream was opened, so the caller must not draw the bitmap afterward. If
	 * the file could not be opened, the bitmap is left untouched.
	 */
	public static void saveBitmapWithFormat(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
		OutputStream os = null;
		try {
			File dest = new File(path);
			if (!dest.exists()) {
				dest.createNewFile();
			}
			os = new FileOutputStream(dest);
			bitmap.compress(format, 100, os);
		} catch (Exception e) {
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (Throwable e) {

				}
				if (null != bitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				System.gc();
			}
		}
	}

	/**
	 * The bitmap stays with the caller; quality is passed straight to compress, which ignores it
	 * for PNG.
	 */
	public static void saveBitmapWithQuality(String path, Bitmap bitmap, int quality,
			Bitmap.CompressFormat compressFormat) {
		OutputStream os = null;
		try {
			File dest = new File(path);
			if (!dest.exists()) {
				dest.createNewFile();
			}
			os = new FileOutputStream(dest);
			bitmap.compress(compressFormat, quality, os);
		} catch (Exception e) {
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (Throwable e) {

				}
			}
		}
	}

	public static void saveBitmapJpeg(String path, Bitmap bitmap) {
		OutputStream os = null;
		try {
			File dest = new File(path);
			if (!dest.exists()) {
				dest.createNewFile();
			}
			os = new FileOutputStream(dest);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		} catch (Exception e) {
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (Throwable e) {

				}
			}
		}
	}

	/**
	 * Shows the lost-picture toast, then opens the image picker with request code 16, which the
	 * activity's onActivityResult must handle.
	 */
	public static void showPictureLostAndPick(Activity activity) {
		Toast.makeText(activity, R.string.picture_lost, Toast.LENGTH_LONG).show();
		pickImage(activity);
	}

	public static void pickImage(Activity activity) {
		try {
			Intent chooseIntent = new Intent(Intent.ACTION_PICK);
			chooseIntent.setType("image/*");
			activity
					.startActivityForResult(chooseIntent, 16);
		}

		catch (Exception e) {
		}

	}

	/**
	 * Creates a rotated copy and recycles the source when a new bitmap came back, so the caller
	 * must use only the returned one. A 90-degree turn of a 400 by 300 bitmap yields 300 by 400.
	 * On out-of-memory the source is returned unrotated and still usable.
	 */
	public static Bitmap rotateBitmap(int orientationDegree, Bitmap srcBitmap) {

		Bitmap destBitmap = srcBitmap;
		try {
			Matrix matrix = new Matrix();
			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			matrix.preRotate(orientationDegree);
			destBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height,
					matrix, true);
			if (srcBitmap != destBitmap) {
				srcBitmap.recycle();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return destBitmap;
	}

	/**
	 * Reads the file path column of the first row. Returns null when the cursor is null or empty,
	 * and an empty string on SQLException. Other exceptions, such as a missing column from
	 * getColumnIndexOrThrow, reach the caller.
	 */
	public static String getRealPathFromUri(ContentResolver resolver, Uri contentUri) {
		String selectedPath = null;
		try {
			Cursor cursor = resolver.query(contentUri, new String[] {
				MediaStore.Images.Media.DATA
					 }, null, null, null);

			if (cursor != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					selectedPath = cursor.getString(columnIndex);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			selectedPath = "";
		}

		return selectedPath;
	}

	/**
	 * Compares the given text with the current hour and minute as four digits with no separator,
	 * e.g. "0730". It uses the 24-hour or 12-hour pattern to match the device setting.
	 */
	public static boolean isTimeMatches(Context context, String time) {
		try {
			boolean is24Hours = DateFormat.is24HourFormat(context);
			String format = is24Hours ? "kkmm" : "hhmm";
			return time.equals(DateFormat.format(format, Calendar.getInstance()));
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressWarnings({
		"unchecked", "rawtypes"
					 })
	public static void collapseStatusBar(Context context) {
		try {
			Object statusBarService = context.getSystemService("statusbar");
			Class statusbarManager = statusBarService.getClass();
			Method method = null;
			if (android.os.Build.VERSION.SDK_INT <= 16) {
				method = statusbarManager.getMethod("collapse");
			} else {
				method = statusbarManager.getMethod("collapsePanels");
			}
			method.invoke(statusBarService);

		} catch (Exception ex) {

		}
	}

	/**
	 * Queries internal audio marked as notifications, ordered by id. For each row it takes the
	 * ringtone title, cut at its first dot, so "Chime.ogg" gives "Chime". Titles fill the array
	 * from the front and map to their media id; a repeated title overwrites the earlier id. The
	 * array is sized by row count, so rows skipped for a missing title leave null entries at the
	 * end. Returns null when there are no rows or the query fails.
	 */
	public static String[] loadNotificationSounds(Context mContext, HashMap<String, Integer> map) {
		String[] sounds = null;
		Cursor mCursor = null;
		try {
			ContentResolver mContentResolver = mContext.getContentResolver();
			mCursor = mContentResolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
					new String[] {
							 MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
									MediaStore.Audio.Media.TITLE
									 }, MediaStore.Audio.Media.IS_NOTIFICATION + " != ?",
					new String[] {
						"0"
							 }, MediaStore.Audio.Media._ID + " asc");

			if (null != mCursor && mCursor.getCount() > 0) {
				sounds = new String[mCursor.getCount()];
				int i = 0;
				while (mCursor.moveToNext()) {
					// Column 1 is the file path requested in the projection; column 0, stored in
					// the map, is the id.
					Ringtone ring = RingtoneManager.getRingtone(mContext, Uri.parse(mCursor
							.getString(1)));

					if (null != ring && !TextUtils.isEmpty(ring.getTitle(mContext))) {
						String title = ring.getTitle(mContext);
						if (!TextUtils.isEmpty(title)) {
							int index = title.indexOf(".");
							if (index > 0) {
								title = title.substring(0, index);
							}
							sounds[i] = title;

							i++;
							map.put(title, mCursor.getInt(0));
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (null != mCursor) {
				mCursor.close();
			}
		}
		return sounds;
	}

	/**
	 * Replaces the list contents with packages that are not flagged as system and not in
	 * launcherPackages. The list is cleared only after the installed list was fetched, so a
	 * failing query leaves it as it was. An exception partway through the loop leaves it partly
	 * filled.
	 */
	public static void collectNonSystemPackages(PackageManager pm, ArrayList<String> packages) {
		try {
			final List<PackageInfo> pkgList = pm
					.getInstalledPackages(0);
			packages.clear();
			for (int i = 0; i < pkgList.size(); i++) {
				PackageInfo pkgInfo = pkgList.get(i);
				ApplicationInfo info = pkgInfo.applicationInfo;
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
						&& !launcherPackages.contains(info.packageName)) {
					packages.add(info.packageName);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * One class name of this app is started as an explicit component, clearing activities above it
	 * in its task. Any other name goes through the package's launch intent. When a package has no
	 * launch intent, the call fails inside the try and nothing starts.
	 */
	public static void launchPackage(Context context, String packageName) {
		try {
			if ("com.bribetix.scene.frame.patternphoto.activity.WeatherSettingActivity".equals(packageName)) {
				ComponentName cn = new ComponentName(context, packageName);
				Intent intent = new Intent();
				intent.setComponent(cn);
				int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
				intent.setFlags(flag);
				if (intent != null) {
					context.startActivity(intent);
				}
			} else {
				PackageManager pm = context.getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage(packageName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (intent != null) {
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Stops and then starts the service with the same explicit intent, so it goes through its
	 * start path again.
	 */
	public static void restartLockScreenService(Context context) {
		Intent lockIntent = new Intent(context, LockScreenService.class);
		context.stopService(lockIntent);
		context.startService(lockIntent);
	}

	/**
	 * Reads the image bounds, then sets a sample size from calculateSampleSize with the
	 * either-side rule, and asks for ARGB_8888 output. inJustDecodeBounds is reset in finally, so
	 * the returned options decode real pixels. If reading the bounds failed, the sample size stays
	 * unset.
	 */
	public static BitmapFactory.Options getScaledArgbOptions(String path, int desireWidth,
			int desireHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {

			BitmapFactory.decodeFile(path, options);
			options.inDither = false;
			options.inSampleSize = LockerUtils.calculateSampleSize(options, desireWidth,
					desireHeight, true);
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		} catch (Exception e) {

		} finally {
			options.inJustDecodeBounds = false;
		}
		return options;
	}

	/**
	 * Same steps as getScaledArgbOptions but asks for RGB_565, half the memory per pixel and no
	 * alpha.
	 */
	public static BitmapFactory.Options getScaledRgbOptions(String path, int width, int height) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(path, options);
			options.inDither = false;
			options.inSampleSize = LockerUtils.calculateSampleSize(options, width, height, true);
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		} catch (Exception e) {

		} finally {
			options.inJustDecodeBounds = false;
		}
		return options;
	}

	public static void openSoloLauncherMarket(Context context) {
		String uri = "market://details?id=home.solo.launcher.free&referrer=utm_source%3DTatooLocker_wallpapers%26utm_medium%3Dcpc";
		openMarketApp(context, uri);
	}

	/**
	 * No new-task flag is set, so the context must be an Activity; from another context the start
	 * throws and the no-market toast shows instead.
	 */
	public static void openLockerMarket(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ Constants.packageName));
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, R.string.no_market, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * If the companion package is missing, opens its store page; otherwise launches it. A failed
	 * launch is silent, while a failed store open shows a toast.
	 */
	public static void openLockerMarketPage(Context context) {
		boolean isInstalledBribeTix = isPackageInstalled(context, "com.ztapps.bribetix");
		if (!isInstalledBribeTix) {
			try {
				Intent i = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.ztapps.bribetix&referrer=utm_source%3DTatooLocker_updates%26utm_medium%3Dcpc"));
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} catch (Exception e) {
				Toast.makeText(context, R.string.no_market,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				PackageManager pm = context.getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage("com.ztapps.bribetix");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * This and isPackageAvailable both rely on getPackageInfo throwing for an unknown package.
	 * GET_UNINSTALLED_PACKAGES also counts packages removed with their data kept.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Targets the store app's activity explicitly, so the start fails and the toast shows when
	 * that app is absent.
	 */
	public static void openMarketApp(Context context, String uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, R.string.no_market, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The position indexes a Constants resource array; an index out of range or a failed decode
	 * gives null.
	 */
	public static Bitmap loadWallpaperPreview(Resources r, int position) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory
					.decodeResource(r, Constants.emptyIntArrayS[position]);
		} catch (Exception e) {

		}
		return bitmap;
	}

	public static Bitmap loadWallpaperThumb(Resources r, int position) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(r,
					Constants.lockStyleNormalDrawables[position]);
		} catch (Exception e) {

		}
		return bitmap;
	}

	public static void copyAssetToWallpaper(String path) {
		BufferedOutputStream outStream = null;
		BufferedInputStream inStream = null;
		try {
			if (path.equals("file:///android_asset/wallpaper/default_wallpaper2.png".substring(22))) {
				inStream = new BufferedInputStream(LockerApplication.getInstance().getAssets()
						.open(path));
			} else {
				inStream = new BufferedInputStream(new FileInputStream(
						WallpaperStorage.resolveLocalFile(LockerApplication.getInstance(), path)));
			}
			outStream = new BufferedOutputStream(new FileOutputStream(
					getBackgroundPath(LockerApplication.getInstance())));

			int data = -1;
			while ((data = inStream.read()) != -1) {
				outStream.write(data);
			}
			outStream.flush();
		} catch (Exception e) {

		} finally {
			try {
				if (outStream != null) {
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Writes the whole bitmap as PNG; the bitmap stays with the caller.
	 */
	public static void saveCroppedPng(String path, Bitmap bitmap, int x, int y) {
		BufferedOutputStream os = null;

		try {
			os = new BufferedOutputStream(new FileOutputStream(path));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

		} catch (final NullPointerException e) {
			e.printStackTrace();

		} catch (final FileNotFoundException e) {
			e.printStackTrace();

		} catch (final OutOfMemoryError e) {

			e.printStackTrace();

		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Recycles the three wallpaper bitmaps cached in BitmapScaler, so anything still holding them
	 * must not draw them afterward. The cache entries themselves are not removed here.
	 */
	public static void recycleWallpapers(Context context) {
		Bitmap bmp1 = BitmapScaler.getInstance(context).getBitmap(
				"KEY_WALLPAPER_BG");
		Bitmap bmp2 = BitmapScaler.getInstance(context).getBitmap(
				"KEY_WALLPAPER_BG_BLUR");
		Bitmap bmp3 = BitmapScaler.getInstance(context).getBitmap(
				"KEY_WALLPAPER_BLUR");

		if (null != bmp3 && !bmp3.isRecycled()) {
			bmp3.recycle();
		}

		if (null != bmp1 && !bmp1.isRecycled()) {
			bmp1.recycle();
		}

		if (null != bmp2 && !bmp2.isRecycled()) {
			bmp2.recycle();
		}

	}

	/**
	 * Same as recycleWallpapers but keeps the unblurred background.
	 */
	public static void recycleBlurWallpapers(Context context) {
		Bitmap bmp2 = BitmapScaler.getInstance(context).getBitmap(
				"KEY_WALLPAPER_BG_BLUR");
		Bitmap bmp3 = BitmapScaler.getInstance(context).getBitmap(
				"KEY_WALLPAPER_BLUR");

		if (null != bmp3 && !bmp3.isRecycled()) {
			bmp3.recycle();
		}

		if (null != bmp2 && !bmp2.isRecycled()) {
			bmp2.recycle();
		}

	}

	/**
	 * Blurs src when it is usable. Otherwise it decodes the saved background file, blurs that, and
	 * recycles the decoded copy in finally. Returns null on exceptions or out-of-memory.
	 */
	public static Bitmap getBlurredWallpaper(Context context, Bitmap src) {
		Bitmap b = null;
		try {
			if (null != src && !src.isRecycled()) {
				return blurWallpaper(context, src);
			}
			b = BitmapFactory.decodeFile(getBackgroundPath(context));
			return blurWallpaper(context, b);
		} catch (Exception e) {

		} catch (OutOfMemoryError e) {

		} finally {
			if (null != b) {
				b.recycle();
			}
		}
		return null;
	}

	/**
	 * Radius is the stored blur progress divided by 10 with integer division, e.g. 35 gives 3 and
	 * anything below 10 gives 0. With a radius of 1 or more, the radius blur is cached as
	 * KEY_WALLPAPER_BG_BLUR and then blurred again; otherwise src itself is blurred. The final
	 * result is cached as KEY_WALLPAPER_BLUR. Returns null when src is null or recycled.
	 */
	public static Bitmap blurWallpaper(Context context, Bitmap src) {
		Bitmap b = null;
		int radius = new BasedPreferences(context).getInt("BACKGROUND_BLUR_PROGRESS", 0) / 10;

		if (null != src && !src.isRecycled()) {
			if (radius >= 1) {
				b = BitmapBlurUtils.blurWithRadius(src, radius);
				BitmapScaler.getInstance(context).putBitmap("KEY_WALLPAPER_BG_BLUR", b);
			}

			if (null != b && !b.isRecycled()) {
				b = BitmapBlurUtils.blur(b);
			} else {
				b = BitmapBlurUtils.blur(src);
			}
			BitmapScaler.getInstance(context).putBitmap("KEY_WALLPAPER_BLUR", b);
		}
		return b;
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after the offset is added, modulo 7
	 * maps 0 to Saturday. Example: on Friday (6) with offset 2, (6+2)%7 is 1, giving Sunday. A
	 * result outside 0 to 6 gives the unknown string.
	 */
	public static String getWeekdayName(Context context, int offset) {
		Calendar calendar = Calendar.getInstance();
		String name;
		switch ((calendar.get(Calendar.DAY_OF_WEEK) + offset) % 7) {
		case 0:
			name = context.getResources().getString(R.string.saturday);
			break;
		case 1:
			name = context.getResources().getString(R.string.sunday);
			break;
		case 2:
			name = context.getResources().getString(R.string.monday);
			break;
		case 3:
			name = context.getResources().getString(R.string.tuesday);
			break;
		case 4:
			name = context.getResources().getString(R.string.wednesday);
			break;
		case 5:
			name = context.getResources().getString(R.string.thursday);
			break;
		case 6:
			name = context.getResources().getString(R.string.friday);
			break;
		default:
			name = context.getResources().getString(R.string.unknown);
			break;
		}
		return name;
	}

	/**
	 * Counts same-day opens in HAD_NOTICE_KILLER, starting at 1, and stamps OPEN_DIY_LOCKER with
	 * the current time on each checked call. The first open on a new day resets the count to 1 and
	 * returns false. On the same day the count rises: the second open stores 2 and returns false,
	 * the third stores 3 and returns true. Once the count passes 2, later calls return false
	 * without touching either value.
	 */
	public static boolean shouldShowKillerNotice(BasedPreferences prefs) {
		try {
			int noticeTime = prefs.getInt("HAD_NOTICE_KILLER", 1);
			if (noticeTime <= 2) {
				long lastDate = prefs.getLong("OPEN_DIY_LOCKER", 0);
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(lastDate);
				int day1 = calendar.get(Calendar.DAY_OF_YEAR);
				calendar = Calendar.getInstance();
				int day2 = calendar.get(Calendar.DAY_OF_YEAR);
				prefs.setLong("OPEN_DIY_LOCKER", System.currentTimeMillis());
				if (day1 == day2) {
					prefs.setInt("HAD_NOTICE_KILLER", noticeTime + 1);
					if (noticeTime + 1 <= 2) {
						return false;
					}
					return true;
				} else {
					prefs.setInt("HAD_NOTICE_KILLER", 1);
					return false;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Reads the platform's internal status_bar_height dimension id through reflection and converts
	 * it to pixels. Returns 0 when the app hides the status bar or the reflection fails.
	 */
	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			SettingsStore store = new SettingsStore(context);
			if (!store.getBoolean("HIDE_STATUS_BAR", false)) {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(x);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public static String getMixNormalPath(Context context, int type) {
		return getMixPatternDir(context) + "mixptnormal_" + type + ".png";
	}

	public static String getMixPressedPath(Context context, int type) {
		return getMixPatternDir(context) + "mixptpressed_" + type + ".png";
	}

	/**
	 * Creates the folder with mkdirs when it is missing, so the mix path getters above point into
	 * it.
	 */
	public static String getMixPatternDir(Context context) {
		String filePath = context.getApplicationInfo().dataDir + File.separator + "mixpattern"
				+ File.separator;
		File dir = new File(filePath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return filePath;
	}

	/**
	 * Types 0 to 11 fill a grid of three columns and four rows in reading order, so type / 3 is
	 * the row and type % 3 the column. Each cell is w by h with padding before it, and the grid
	 * starts h/4 down. Example: w 100, h 120, padding 10 and type 4 (row 1, column 1) give x =
	 * 2*10 + 100 = 120 and y = 30 + 2*10 + 120 = 170. Other types leave the point at 0,0.
	 */
	public static Point getGridCellPoint(int type, int w, int h, int padding) {
		Point p = new Point();
		switch (type) {
		case 0:
			p.set(padding, (h / 4) + padding);
			break;
		case 1:
			p.set(padding * 2 + w, (h / 4) + padding);
			break;
		case 2:
			p.set(padding * 3 + w * 2, (h / 4) + padding);
			break;
		case 3:
			p.set(padding, (h / 4) + padding * 2 + h);
			break;
		case 4:
			p.set(padding * 2 + w, (h / 4) + padding * 2 + h);
			break;
		case 5:
			p.set(padding * 3 + w * 2, (h / 4) + padding * 2 + h);
			break;
		case 6:
			p.set(padding, (h / 4) + padding * 3 + h * 2);
			break;
		case 7:
			p.set(padding * 2 + w, (h / 4) + padding * 3 + h * 2);
			break;
		case 8:
			p.set(padding * 3 + w * 2, (h / 4) + padding * 3 + h * 2);
			break;
		case 9:
			p.set(padding, (h / 4) + padding * 4 + h * 3);
			break;
		case 10:
			p.set(padding * 2 + w, (h / 4) + padding * 4 + h * 3);
			break;
		case 11:
			p.set(padding * 3 + w * 2, (h / 4) + padding * 4 + h * 3);
			break;
		default:
			break;
		}
		return p;
	}

	/**
	 * Types 1 to 9 fill a three-by-three grid in reading order. xSpacing and ySpacing are half the
	 * gap between a cell and its third of the area, and every row is shifted down by a third of
	 * the cell height. Example: w = h = 900, cw 200 and ch 210 give xSpacing 50, ySpacing 45 and a
	 * shift of 70, so type 5 sits at x 350, y 415. Type 0 and other values give 0,0.
	 */
	public static Point getSquareCellPoint(int type, int w, int h, int cw, int ch) {
		Point p = new Point();

		int xSpacing = (w / 3 - cw) / 2;
		int ySpacing = (h / 3 - ch) / 2;

		int hSpacing = ch / 3;
		switch (type) {
		case 1:
			p.set(xSpacing, ySpacing + hSpacing);
			break;
		case 2:
			p.set(xSpacing * 3 + cw, ySpacing + hSpacing);
			break;
		case 3:
			p.set(xSpacing * 5 + cw * 2, ySpacing + hSpacing);
			break;
		case 4:
			p.set(xSpacing, ySpacing * 3 + ch + hSpacing);
			break;
		case 5:
			p.set(xSpacing * 3 + cw, ySpacing * 3 + ch + hSpacing);
			break;
		case 6:
			p.set(xSpacing * 5 + cw * 2, ySpacing * 3 + ch + hSpacing);
			break;
		case 7:
			p.set(xSpacing, ch * 2 + ySpacing * 5 + hSpacing);
			break;
		case 8:
			p.set(xSpacing * 3 + cw, ch * 2 + ySpacing * 5 + hSpacing);
			break;
		case 9:
			p.set(xSpacing * 5 + cw * 2, ch * 2 + ySpacing * 5 + hSpacing);
			break;
		default:
			break;
		}
		return p;
	}

	/**
	 * Types 1 to 9 form three rows: the outer columns are offset by 1.5 spacing units and the
	 * middle one by 3 units plus a cell. Types 0 and 10 add a fourth row below, in the middle and
	 * right columns. hSpacing is three eighths of the cell height, e.g. ch 160 gives 60, so row
	 * one is at y 90 and row two at 160 + 150 = 310. Float products are truncated to int.
	 */
	public static Point getDiagonalCellPoint(int type, int w, int h, int cw, int ch) {
		Point p = new Point();
		int xSpacing = (w / 3 - cw) / 2;
		int hSpacing = ch * 3 / 8;
		switch (type) {
		case 0:
			p.set(xSpacing * 3 + cw, (int) (ch * 3 + hSpacing * 4.5f));
			break;
		case 1:
			p.set((int) (xSpacing * 1.5f), (int) (hSpacing * 1.5f));
			break;
		case 2:
			p.set((int) (xSpacing * 3f + cw), (int) (hSpacing * 1.5f));
			break;
		case 3:
			p.set((int) (xSpacing * 4.5f + cw * 2), (int) (hSpacing * 1.5f));
			break;
		case 4:
			p.set((int) (xSpacing * 1.5f), (int) (ch + hSpacing * 2.5f));
			break;
		case 5:
			p.set(xSpacing * 3 + cw, (int) (ch + hSpacing * 2.5f));
			break;
		case 6:
			p.set((int) (xSpacing * 4.5f + cw * 2), (int) (ch + hSpacing * 2.5f));
			break;
		case 7:
			p.set((int) (xSpacing * 1.5f), (int) (ch * 2 + hSpacing * 3.5f));
			break;
		case 8:
			p.set(xSpacing * 3 + cw, (int) (ch * 2 + hSpacing * 3.5f));
			break;
		case 9:
			p.set((int) (xSpacing * 4.5f + cw * 2), (int) (ch * 2 + hSpacing * 3.5f));
			break;
		case 10:
			p.set((int) (xSpacing * 4.5f + cw * 2), (int) (ch * 3 + hSpacing * 4.5f));
			break;
		default:
			break;
		}
		return p;
	}

	/**
	 * Places types 0 to 9 around a ring, clockwise from top centre: 1 to 4 go down the right side,
	 * 5 is at the bottom centre, and 6 to 9 go back up the left. Type 10 sits near the
	 * bottom-right corner, at 90% of the free width and height. Example: w 1000 and cellW 100 put
	 * type 0 at x 450. Other types give 0,0.
	 */
	public static Point getCornerPoint(int type, int w, int h, int cellW, int cellH) {
		Point p = new Point();
		switch (type) {
		case 0:
			p.set(w / 2 - cellW / 2, (int) (cellH * 0.8f));
			break;
		case 1:
			p.set((int) (w / 2 + cellW * 0.7), (int) (cellH * 0.3f));
			break;
		case 2:
			p.set((int) (w - cellW * 1.2f), (int) (cellH * 1.3f));
			break;
		case 3:
			p.set((int) (w - cellW * 1.35f), (int) (cellH * 2.55f));
			break;
		case 4:
			p.set((int) (w - cellW * 2.2f), (int) (cellH * 3.6f));
			break;
		case 5:
			p.set(w / 2 - cellW / 2, (int) (h - cellH * 1.6f));
			break;
		case 6:
			p.set((int) (cellW * 1.2f), (int) (cellH * 3.6f));
			break;
		case 7:
			p.set((int) (cellW * 0.35f), (int) (cellH * 2.55f));
			break;
		case 8:
			p.set((int) (cellW * 0.2f), (int) (cellH * 1.3f));
			break;
		case 9:
			p.set((int) (w / 2 - cellW * 1.7f), (int) (cellH * 0.3f));
			break;
		case 10:
			p.set((int) ((w - cellW) * 0.9f), (int) ((h - cellH) * 0.9f));
			break;
		default:
			break;
		}
		return p;
	}

	/**
	 * Type 0 is centred in the area. Types 1 to 9 circle it clockwise from above-right, offset
	 * from the centre by multiples of the cell size, and type 10 sits near the bottom-right
	 * corner. For types 1 and 9 the y value comes from the cell width. Example: w 1000, h 1600,
	 * cellW 100 and cellH 120 place type 0 at 450, 740. Other types give 0,0.
	 */
	public static Point getSideCellPoint(int type, int w, int h, int cellW, int cellH) {
		Point p = new Point();
		switch (type) {
		case 0:
			p.set(w / 2 - cellW / 2, h / 2 - cellH / 2);
			break;
		case 1:
			p.set((int) (w / 2 + cellW * 0.4f), (int) (cellW * 0.5));
			break;
		case 2:
			p.set((int) (w / 2 + cellW * 1.5f), (int) (cellH * 1.4f));
			break;
		case 3:
			p.set((int) (w / 2 + cellW * 1.6f), (int) (h / 2 - cellH * 0.2f));
			break;
		case 4:
			p.set((int) (w / 2 + cellW * 0.8f), (int) (h / 2 + cellH * 1.2f));
			break;
		case 5:
			p.set((int) (w / 2 - cellW * 0.7f), (int) (h / 2 + cellH * 1.6f));
			break;
		case 6:
			p.set((int) (w / 2 - cellW * 2.1f), (int) (h / 2 + cellH * 1.0f));
			break;
		case 7:
			p.set((int) (w / 2 - cellW * 2.6f), (int) (h / 2 - cellH * 0.4f));
			break;
		case 8:
			p.set((int) (w / 2 - cellW * 2.2f), (int) (cellH * 1.2f));
			break;
		case 9:
			p.set((int) (w / 2 - cellW * 1.0f), (int) (cellW * 0.35));
			break;
		case 10:
			p.set((int) (w - cellW * 1.2f), (int) (h - cellH * 0.9f));
			break;
		default:
			break;
		}
		return p;
	}

	/**
	 * Shows one button for each of four cleaner packages that is installed. A tap dismisses the
	 * dialog, launches that package, then opens CleanNoticeActivity with a tag naming the one
	 * chosen. When none is installed, a no-cleaner message shows instead.
	 */
	public static void showCleanerDialog(Activity activity) {
		boolean noCleaner = true;
		View view = LayoutInflater.from(LockerApplication.getInstance()).inflate(
				R.layout.view_set_cleaner, null);
		final Dialog dialog = (new AlertDialog.Builder(activity)).setView(view).create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (LockerUtils.isPackageInstalled(LockerApplication.getInstance(),
				"com.cleanmaster.mguard")) {
			view.findViewById(R.id.set_cm).setVisibility(View.VISIBLE);
			view.findViewById(R.id.set_cm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					LockerUtils.launchPackage(LockerApplication.getInstance(),
							"com.cleanmaster.mguard");
					Intent intent = new Intent(LockerApplication.getInstance(),
							CleanNoticeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("EXTRA_CLEAN", "EXTRA_CM_CLEAN");
					LockerApplication.getInstance().startActivity(intent);

				}
			});
			noCleaner = false;
		}

		if (LockerUtils.isPackageInstalled(LockerApplication.getInstance(),
				"com.dianxinos.optimizer.duplay")) {
			view.findViewById(R.id.set_om).setVisibility(View.VISIBLE);
			view.findViewById(R.id.set_om).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					LockerUtils.launchPackage(LockerApplication.getInstance(),
							"com.dianxinos.optimizer.duplay");
					Intent intent = new Intent(LockerApplication.getInstance(),
							CleanNoticeActivity.class);
					intent.putExtra("EXTRA_CLEAN", "EXTRA_OM_CLEAN");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					LockerApplication.getInstance().startActivity(intent);

				}
			});
			noCleaner = false;
		}

		if (LockerUtils.isPackageInstalled(LockerApplication.getInstance(),
				"com.qihoo.security")) {
			view.findViewById(R.id.set_qihu).setVisibility(View.VISIBLE);
			view.findViewById(R.id.set_qihu).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					LockerUtils.launchPackage(LockerApplication.getInstance(),
							"com.qihoo.security");
					Intent intent = new Intent(LockerApplication.getInstance(),
							CleanNoticeActivity.class);
					intent.putExtra("EXTRA_CLEAN", "EXTRA_QIHU_CLEAN");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					LockerApplication.getInstance().startActivity(intent);

				}
			});
			noCleaner = false;
		}

		if (LockerUtils.isPackageInstalled(LockerApplication.getInstance(),
				"cn.com.opda.android.clearmaster")) {
			view.findViewById(R.id.set_opda).setVisibility(View.VISIBLE);
			view.findViewById(R.id.set_opda).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					LockerUtils.launchPackage(LockerApplication.getInstance(),
							"cn.com.opda.android.clearmaster");
					Intent intent = new Intent(LockerApplication.getInstance(),
							CleanNoticeActivity.class);
					intent.putExtra("EXTRA_CLEAN", "EXTRA_OPDA_CLEAN");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					LockerApplication.getInstance().startActivity(intent);
				}
			});
			noCleaner = false;
		}

		if (noCleaner) {
			view.findViewById(R.id.set_no_cleaner).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.set_no_cleaner).setVisibility(View.GONE);
		}
		dialog.show();
	}

	/**
	 * Sends the same action as the blur broadcasts below; receivers tell them apart only by the
	 * type extra.
	 */
	public static void broadcastWallpaperChanged(Context context) {
		Intent intent = new Intent(Constants.CHANGE_WALLPAPER);
		intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000000);
		context.sendBroadcast(intent);
	}

	public static void broadcastRebuildBlurWallpaper(Context context) {
		Intent intent = new Intent(Constants.CHANGE_WALLPAPER);
		// Receivers tell these broadcasts apart by the exact extra value. Note that this one sends
		// 1000002 and broadcastBlurWallpaperChanged sends 1000001.
		intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000002);
		context.sendBroadcast(intent);
	}

	/**
	 * True on API 22 and later, except when the release string is 5.1 or 5.1.0.
	 */
	public static boolean isNewerThanAndroid51() {
		return Build.VERSION.SDK_INT >= 22 && !Build.VERSION.RELEASE.trim().equals("5.1")
				&& !Build.VERSION.RELEASE.trim().equals("5.1.0");
	}

	public static void broadcastBlurWallpaperChanged(Context context) {
		Intent intent = new Intent(Constants.CHANGE_WALLPAPER);
		intent.putExtra("CHANGE_WALLPAPER_TYPE", 1000001);
		context.sendBroadcast(intent);
	}

	/**
	 * Only recycles the cached wallpaper bitmaps; nothing is reloaded or broadcast here.
	 */
	public static void refreshWallpaper(Context context) {
		LockerUtils.recycleWallpapers(context);
	}

	/**
	 * Returns null when the package is not installed or its icon cannot be loaded.
	 */
	public static Drawable getAppIcon(Context context, String packageName) {
		Drawable appIcon = null;
		PackageManager pm = context.getPackageManager();
		if (isPackageAvailable(context, packageName)) {
			try {
				if (isPackageAvailable(context, packageName)) {
					appIcon = pm.getApplicationIcon(pm.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES));
				}
			} catch (Exception e) {

			}
		}
		return appIcon;
	}

	public static boolean isPackageAvailable(Context context, String packagename) {
		boolean available = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
			available = false;
		}
		return available;
	}

	/**
	 * Compares the day of year of the stored timestamp with today's. The timestamp is updated only
	 * when the method returns true, so on a day that starts offline it keeps returning false until
	 * a network is available, then returns true once.
	 */
	public static boolean reportUmengOncePerDay(Context context) {
		// 每天只上报一次友盟数据
		try {
			SettingsStore store = new SettingsStore(context);
			long lastTime = store.getLong("HAS_REPORT_UMENG", 0);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(lastTime);
			int day1 = calendar.get(Calendar.DAY_OF_YEAR);
			calendar = Calendar.getInstance();
			int day2 = calendar.get(Calendar.DAY_OF_YEAR);
			boolean shouldReport = (day1 != day2);
			if (shouldReport && DeviceUtils.isNetworkAvailable(context)) {
				store.putLong("HAS_REPORT_UMENG", System.currentTimeMillis());
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Formats today with the localised abbreviated pattern. In a Chinese locale, when the result
	 * contains 日日, the first 日 in the text is removed.
	 */
	public static String getDateText(Context context) {
		final String rawDateFormat = context
				.getString(R.string.abbrev_wday_month_day_no_year);
		Date date = new Date();
		String returnVal = DateFormat.format(rawDateFormat, date).toString();
		try {
			if (DeviceUtils.isChineseLocale()) {
				if (returnVal.contains("日日")) {
					returnVal = returnVal.substring(0, returnVal.indexOf("日"))
							+ returnVal.substring(returnVal.indexOf("日") + 1, returnVal.length());
				}
			}

		} catch (Exception e) {

		}
		return returnVal;
	}

	/**
	 * Stores the display size in pixels and the density under fixed keys; readers must use the
	 * same key spellings, including SCREEN_HEIGTH.
	 */
	public static void saveScreenMetrics(Activity context) {
		EnvPreferences p = new EnvPreferences(context);
		DisplayMetrics m = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(m);
		p.setInt("SCREEN_WIDTH", m.widthPixels);
		p.setInt("SCREEN_HEIGTH", m.heightPixels);
		p.setFloat("SCREEN_DENSITY", m.density);
	}

	/**
	 * Returns true only when all of these hold: the installed version code is below the stored
	 * version_code, push is enabled, aboutText is non-empty, and CommonUtils.isDiffAtLeast accepts
	 * millis against the given hours converted to milliseconds.
	 */
	public static boolean shouldShowPushNotice(Context context, BasedPreferences prefs,
			String aboutText, long millis, int hours) {
		final int versionCode = DeviceUtils.getVersionCode(context);
		final int lastWeekPromode = prefs.getInt("version_code", 5920);
		boolean enable = prefs.getBoolean("push", false);
		if (versionCode < lastWeekPromode && enable && !TextUtils.isEmpty(aboutText)) {
			if (CommonUtils.isDiffAtLeast(millis, CommonUtils.hoursToMillis(hours))) {
				return true;
			}
		}
		return false;
	}
}
