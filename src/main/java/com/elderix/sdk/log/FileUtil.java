package com.elderix.sdk.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {
	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** 0 when the file is missing. */
	public static long lastModified(String path) {
		return exists(path) ? new File(path).lastModified() : 0;
	}

	public static boolean makeDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/** The file's UTF-8 text, or null when it cannot be read. */
	public static String readText(String path) {
		try {
			File file = new File(path);
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) break;
					off += n;
				}
			} finally {
				in.close();
			}
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean writeText(String path, String text) {
		try {
			File file = new File(path);
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Logger.exception(e);
			return false;
		}
	}
}
