package com.renbenix.util;

import android.os.Environment;

import java.io.File;

/**
 * Local setting files of the app on external storage.
 */
public class LocalFilePreference {

	/** ext/&lt;folderName&gt;/ini, made if missing. */
	public static File getIniFileDir(String folderName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "/" + folderName + "/ini");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
