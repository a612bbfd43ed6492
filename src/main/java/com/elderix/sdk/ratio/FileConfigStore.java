package com.elderix.sdk.ratio;

import com.elderix.sdk.log.FileUtil;

import java.io.File;

/**
 * The config files (.serving_cfg, .ph_cfg, ...) kept in one folder.
 */
public class FileConfigStore {
	private final File folder;

	public FileConfigStore(File folder) {
		this.folder = folder;
	}

	/** 0 when the file is missing. */
	public long getModifiedTime(String name) {
		return FileUtil.lastModified(new File(folder, name).getPath());
	}

	/** The file's text, or null when it is missing. */
	public String readConfig(String name) {
		String path = new File(folder, name).getPath();
		return FileUtil.exists(path) ? FileUtil.readText(path) : null;
	}
}
