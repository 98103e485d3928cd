package com.renbenix.plugin.substitute.common;

import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Shared helpers of the plugin screens.
 */
public class CommonUtils {

	/** The app's folder name on the storage (R.string.FolderName of the host). */
	public static String getAppParentFileName() {
		return HostInterfaceManager.getHostApplicationItf().parentFileName();
	}
}
