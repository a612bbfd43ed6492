package com.elderix.sdk.log;

import android.content.Context;
import android.os.Environment;

import com.elderix.sdk.config2.BuildConfig;
import com.elderix.sdk.contract.NetworkProvider;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * The SDK's folders, one set per process: creatives (on external storage when it is writable,
 * else the internal secondary folder) and data (config files, ad lists, images). Every folder
 * path ends with a slash.
 */
public class StorageUtils {
	private static StorageUtils instance = null;
	private final String creativeDir;
	private final String secondaryDir;
	private final String dataDir;

	private StorageUtils(Context context) {
		this.secondaryDir = context.getFilesDir() + BuildConfig.SDK_DIR + "/Creatives/";
		NetworkProvider paths = new DataPaths();
		String dir = paths.init(context, secondaryDir) ? paths.getCreativesDir() : null;
		this.creativeDir = (dir != null) ? dir : secondaryDir;
		this.dataDir = context.getFilesDir() + BuildConfig.SDK_DIR + "/Data/";
		new File(creativeDir).mkdirs();
		new File(secondaryDir).mkdirs();
		new File(dataDir).mkdirs();
	}

	public static synchronized StorageUtils getInstance(Context context) {
		if (instance == null) instance = new StorageUtils(context.getApplicationContext());
		return instance;
	}

	public static StorageUtils getStorage(Context context) { return getInstance(context); }
	public static StorageUtils getFileStore(Context context) { return getInstance(context); }
	public static StorageUtils forContext(Context context) { return getInstance(context); }
	public static StorageUtils getDataPaths(Context context) { return getInstance(context); }

	/** The creatives folder. */
	public String getCreativeDir() { return creativeDir; }
	public String getPrimaryDir() { return creativeDir; }
	public String getPath() { return creativeDir; }
	public String getRootPath() { return creativeDir; }
	public String getCachePath() { return creativeDir; }
	public String getBasePath() { return creativeDir; }
	public String getDirectory() { return creativeDir; }
	public String getSecondaryDir() { return secondaryDir; }

	/** The data folder. */
	public String getDataDir() { return dataDir; }
	public String getBaseDir() { return dataDir; }
	public String getAssetDir() { return dataDir; }

	/** Bytes the creatives may take: the free space of their volume. */
	public long getMaxStorage() { return getAvailableBytes(creativeDir); }

	public static boolean isExternalAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isStorageMounted() { return isExternalAvailable(); }

	/** Usable bytes on the path's volume, -1 when unknown. */
	public static long getAvailableBytes(String path) {
		File file = new File(path);
		return file.exists() ? file.getUsableSpace() : -1;
	}

	public static long getDirectorySize(String path) {
		long size = 0;
		File[] files = new File(path).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			size += files[i].isDirectory() ? getDirectorySize(files[i].getPath()) : files[i].length();
		}
		return size;
	}

	/** Hex MD5 of the file's bytes, "" when it cannot be read. */
	public static String checksum(String path) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) md5.update(buffer, 0, n);
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md5.digest()) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String computeChecksum(String path) { return checksum(path); }
}
