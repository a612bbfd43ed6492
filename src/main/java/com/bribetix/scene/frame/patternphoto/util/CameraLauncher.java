/*
 * Detects, launches and returns from the camera for the lock screen. getCameraPackages caches
 * which packages answer the still-image camera intents, and isCameraPackage checks a package
 * against that cache. scheduleCameraReturn starts repeating CAMERA_RETURN_LOCKER broadcasts, by a
 * background thread on API 21 and up or by a repeating alarm below it, and cancelCameraReturn
 * stops both, so the two calls go in pairs. startCamera opens the camera app and sets a preference
 * flag when no activity can be started.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.MediaStore;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;

import java.util.ArrayList;
import java.util.List;

public class CameraLauncher {
	/**
	 * Top class name seen by the previous isCameraPackage call below API 21; scheduleCameraReturn
	 * resets it to null.
	 */
	private String lastVersionName;
	/**
	 * Loop flag shared with the broadcast thread; scheduleCameraReturn sets it and
	 * cancelCameraReturn clears it.
	 */
	private static boolean running;
	/**
	 * Filled lazily by getCameraPackages and kept for the life of the process; it starts as an
	 * empty list, so an empty list means not yet filled or nothing found.
	 */
	private static List<String> cameraPackages = new ArrayList<String>();

	private static CameraLauncher instance;

	/**
	 * The context argument is not used; the first call creates the single instance and later calls
	 * return it.
	 */
	public static CameraLauncher getInstance(Context context) {
		if (instance == null) {
			instance = new CameraLauncher();
		}
		return instance;
	}

	private CameraLauncher() {

	}

	public boolean isCameraPackage(Context context, String packageName) {
		boolean result = getCameraPackages(context).contains(packageName);
		// Below API 21 a match is tightened. The first call after a reset returns true, and later
		// calls stay true only while the top class is unchanged. Example: successive top classes
		// A, A, B give true, true, false.
		if (result && Build.VERSION.SDK_INT < 21) {
			String temp = LockerUtils.getTopClassName(context);
			if (lastVersionName != null) {
				result = temp != null && temp.equals(lastVersionName) ? true
						: false;
			}
			lastVersionName = temp;
		}
		return result;
	}

	public static List<String> getCameraPackages(Context context) {
		// An empty list is queried again on every call, so a device with no camera app repeats
		// both lookups each time.
		if (cameraPackages == null || cameraPackages.size() <= 0) {
			try {
				PackageManager pm = context.getPackageManager();
				List<ResolveInfo> infoList = pm.queryIntentActivities(new Intent(
						MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), 0);
				for (ResolveInfo info : infoList) {
					cameraPackages.add(info.activityInfo.packageName);
				}
				infoList.clear();
				// A package that handles both the normal and the secure action is added twice,
				// which does not affect contains(). An exception keeps whatever was added before
				// it.
				infoList = pm.queryIntentActivities(new Intent(
						MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE), 0);
				for (ResolveInfo info : infoList) {
					cameraPackages.add(info.activityInfo.packageName);
				}
				infoList.clear();
			} catch (Exception e) {
			}

		}
		return cameraPackages;
	}

	public void scheduleCameraReturn(final Context context, final int delay) {
		lastVersionName = null;
		if (Build.VERSION.SDK_INT >= 21) {
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The first broadcast comes after delay + 150 ms and later ones every 150 ms;
					// for example, delay 1000 gives broadcasts at about 1150, 1300 and 1450 ms.
					int localdelay = delay;
					while (running) {
						localdelay += 150;
						try {
							Thread.sleep(localdelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(
								Constants.CAMERA_RETURN_LOCKER);
						context.sendBroadcast(intent);
						localdelay = 0;
					}
				}
			}).start();
		} else {
			// Uses the same action and request code as cancelCameraReturn, so that call builds a
			// matching PendingIntent and cancels this alarm.
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					new Intent(Constants.CAMERA_RETURN_LOCKER), 0);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.setRepeating(AlarmManager.RTC,
					System.currentTimeMillis() + delay, 150, pi);// 与clock逻辑一致
		}
	}

	public void cancelCameraReturn(Context context) {
		// A thread that is asleep when the flag is cleared still sends one more broadcast before
		// it sees the flag and exits.
		running = false;
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
				Constants.CAMERA_RETURN_LOCKER), 0);
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(pi);
	}

	@SuppressLint("InlinedApi")
	public static boolean startCamera(Context context, boolean isSecure) {
		try {
			Intent intent = new Intent(
					MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
			// Falls back to the normal camera action when the secure one is asked for but nothing
			// handles it.
			if (isSecure && hasSecureCamera(context)) {
				intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
			}
			// NEW_TASK lets a non-activity context start the camera, and CLEAR_TASK starts it in a
			// fresh task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			return true;
		} catch (Exception ex) {
			// Any launch failure sets NOT_SHOW_CAMERA to true, where other code can read it.
			BasedPreferences preferences = new BasedPreferences(LockerApplication.getInstance());
			preferences.setBoolean("NOT_SHOW_CAMERA", true);
		}
		return false;
	}

	@SuppressLint("InlinedApi")
	public static boolean hasSecureCamera(Context context) {
		// Below API 17 the secure action is not queried and the result is false.
		if (Build.VERSION.SDK_INT >= 17) {
			Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(
					intent, PackageManager.GET_ACTIVITIES);
			return list != null && list.size() > 0;
		}
		return false;
	}

	public static void broadcastOpenCamera(Context context, int isShortcut) {
		Intent result = new Intent(Constants.CAMERA_CILICK_ACTION);
		result.putExtra("ACTION_OPEN_CAMERA", isShortcut);
		context.sendBroadcast(result);
	}
}
