/*
 * Builds and lists wallpaper file paths in the app's internal data folder and, when external
 * storage is mounted, in a folder on external storage. The directory getters create their folder
 * if it is missing before returning its path, which ends in a separator so a file name can be
 * appended. Listing keeps only names starting with background_, the prefix that the name builders
 * add. syncWallpapers copies files between the internal and external folders on background
 * threads, and fillWallpaperList merges a bundled asset with both internal folders.
 */
package com.bribetix.scene.frame.patternphoto.activity.wallpaper;

import android.content.Context;
import android.os.Environment;

import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WallpaperStorage {
	/**
	 * A relative path; getStorageDir prefixes it with the external storage root.
	 */
	public static final String CACHE_PATH = Constants.diyFolderPath + "catch" + File.separator;

	/**
	 * Clears the caller's list, then adds the bundled asset first, then small files, then
	 * full-size ones, so the returned size is at least 1.
	 */
	public static int fillWallpaperList(ArrayList<String> wallpaperList,
			Context context) {

		wallpaperList.clear();
		wallpaperList.add("file:///android_asset/wallpaper/default_wallpaper2.png");
		wallpaperList.addAll(listSmallWallpapers(context));
		wallpaperList.addAll(listWallpapers(context));
		return wallpaperList.size();
	}

	/**
	 * Returns absolute paths in the order File.list gives, which is not guaranteed; a failed
	 * listing yields an empty list.
	 */
	public static ArrayList<String> listSmallWallpapers(Context context) {
		ArrayList<String> localList = new ArrayList();
		String path = getSmallBackgroundDir(context);
		File dir = new File(path);
		if ((dir == null) || (!dir.exists())) {
			return localList;
		}
		String[] list = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.startsWith("background_");
			}
		});
		if (list == null) {
			return localList;
		}

		for (int i = 0; i < list.length; i++) {
			localList.add(path + list[i]);
		}
		return localList;
	}

	public static ArrayList<String> listWallpapers(Context context) {
		ArrayList<String> localList = new ArrayList();
		String path = getBackgroundDir(context);
		File dir = new File(path);
		if ((dir == null) || (!dir.exists())) {
			return localList;
		}
		String[] list = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.startsWith("background_");
			}
		});
		if (list == null) {
			return localList;
		}

		for (int i = 0; i < list.length; i++) {
			localList.add(path + list[i]);
		}
		return localList;
	}

	public static String buildWallpaperPath(Context context, String url) {
		return getDownloadDir(context) + toWallpaperFileName(url);
	}

	public static String buildSmallWallpaperPath(Context context, String url) {
		return getSmallBackgroundDir(context) + toWallpaperFileName(url);
	}

	public static String createWallpaperPath(Context context) {
		return getDownloadDir(context) + newWallpaperFileName();
	}

	public static String resolveDownloadPath(Context context, String fileName) {
		return getDownloadDir(context) + fileName;
	}

	public static String resolveSmallPath(Context context, String fileName) {
		return getSmallBackgroundDir(context) + fileName;
	}

	/**
	 * Keeps the text after the last slash, trimmed, e.g. "a/b/pic.jpg " gives background_pic.jpg;
	 * a string with no slash is used whole.
	 */
	private static String toWallpaperFileName(String url) {
		return "background_" + url.substring(url.lastIndexOf("/") + 1).trim();
	}

	/**
	 * The timestamp only goes down to seconds, so two names built in the same second are equal.
	 */
	public static String newWallpaperFileName() {
		return "background_"
				+ new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date())
				+ ".jpg";
	}

	public static String getDownloadDir(Context context) {
		// The literal "mounted" is the ready state of external storage; otherwise the folder is a
		// download subfolder inside the internal background directory.
		if (Environment.getExternalStorageState().equals("mounted")) {
			String storgePath = Environment.getExternalStorageDirectory()
					+ Constants.diyFolderPath + "download"
					+ File.separator
					+ "wallpaper" + File.separator;
			File f = new File(storgePath);
			if (!f.exists()) {
				f.mkdirs();
			}
			return storgePath;
		}
		String path = getBackgroundDir(context) + "download" + File.separator;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	public static String getSmallDownloadDir(Context context) {
		if (Environment.getExternalStorageState().equals("mounted")) {
			String storgePath = Environment.getExternalStorageDirectory()
					+ Constants.diyFolderPath + "download"
					+ File.separator
					+ "wallpaper_small" + File.separator;

			File f = new File(storgePath);
			if (!f.exists()) {
				f.mkdirs();
			}
			return storgePath;
		}
		// Without external storage this returns the internal full-size background folder, not the
		// small one.
		return getBackgroundDir(context);
	}

	public static String getStorageDir(Context context, String path) {
		if (Environment.getExternalStorageState().equals("mounted")) {
			String storgePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + path;
			File f = new File(storgePath);
			if (!f.exists()) {
				f.mkdirs();
			}
			return storgePath;
		}
		// This fallback is the cache directory's absolute path, with no trailing separator and no
		// path appended.
		return context.getCacheDir().getAbsolutePath();
	}

	public static String getBackgroundDir(Context context) {
		String path = context.getApplicationInfo().dataDir + File.separator
				+ "background" + File.separator;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	public static String getSmallBackgroundDir(Context context) {
		String path = context.getApplicationInfo().dataDir + File.separator
				+ "background_small" + File.separator;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * Starts three independent threads with no ordering or join, and each ignores its own
	 * exceptions: one clears the cache folder, one copies small downloads into the internal small
	 * folder, and one copies the internal full-size folder out to the download folder.
	 */
	public static void syncWallpapers(final Context context) {
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					FileUtils.clearDirectory(getStorageDir(context, CACHE_PATH));
				} catch (Exception e) {
				}
			}
		}).start(); 

		new Thread(new Runnable() {
			@Override public void run() {
				try {
					FileUtils.copyFiles(getSmallDownloadDir(context),
							getSmallBackgroundDir(context), "background_");
				} catch (Exception e) {
				}
			}
		}).start(); 

		new Thread(new Runnable() {
			@Override public void run() {
				try {
					FileUtils.copyFiles(getBackgroundDir(context),
							getDownloadDir(context), "background_");
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * Looks for the bare last path segment of the URL in the download folder, returning the local
	 * path if that file exists and the URL unchanged otherwise.
	 */
	public static String resolveLocalFile(Context context, String url) {
		String filePath = getDownloadDir(context)
				+ url.substring(url.lastIndexOf(File.separator) + 1).trim();
		File file = new File(filePath);
		if (file.exists()) {
			return filePath;
		}
		return url;
	}
}
