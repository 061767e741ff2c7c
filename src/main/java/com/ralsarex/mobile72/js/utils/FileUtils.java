package com.ralsarex.mobile72.js.utils;

import com.ralsarex.mobile72.js.app.TApplication;

import java.io.File;

/**
 * Application directories.
 */
public class FileUtils {

	/** The current user's plugin directory, PLUGIN/&lt;userId&gt;, created if missing. */
	public static String getPluginDir() {
		File dir = new File(TApplication.PLUGIN, "" + TApplication.getInstance().getDefaultAccount().getUserId());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
