/*
 * Picks a directory for plugin files that has more than needmem bytes free. It tries the path
 * saved under "plugin_folder" first, then <FolderName>/plugin on mounted external storage, then
 * "plugin" under the app's internal files directory. A candidate found by the fallback search is
 * saved back to the preference. The method returns "" when no candidate has room, and null when
 * the application is not set.
 */
package com.renbenix.obtenix.common;

import android.os.Environment;
import android.os.StatFs;

import com.renbenix.util.PreferenceUtil;
import com.renbenix.obtenix.MyApplication;
import com.yyzzt.phone.R;

import java.io.File;

public class FolderGetter {

	public static String getPluginFolder(int needmem){
		String pluginloc;
		if (MyApplication.application == null)
			return null;

		pluginloc = PreferenceUtil.getInstance().getString("plugin_folder", "");
		if(!pluginloc.isEmpty())
		{
			File filedir = new File(pluginloc);
			if (!filedir.exists()) {
				// mkdir creates only the last path level, unlike the mkdirs calls used for the
				// fallbacks.
				filedir.mkdir();
			}
			
			// The comparison is strict, so a folder with exactly needmem bytes free is rejected.
			if( getAvailableMemorySize(pluginloc) > needmem)
			{
				return pluginloc;
			}
		}

		pluginloc = null;
		
		String fileName = null;
		try {
			fileName = MyApplication.application.getString(R.string.FolderName);									
		} catch (Exception e) {
			e.printStackTrace();
		}

		if ( fileName==null || fileName.equals("")) {
			fileName = "renbenix";
		}
		
		if (Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED)) {			
			File destDir = new File(Environment.getExternalStorageDirectory(), "/"+fileName+"/plugin");
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			pluginloc = destDir.getAbsolutePath();
		}
		
		// pluginloc stays null when external storage is not mounted, which sends the search
		// straight to internal storage.
		if( pluginloc != null && getAvailableMemorySize(pluginloc) > needmem)
		{
			PreferenceUtil.getInstance().setString("plugin_folder",pluginloc);
		}else
		{
			//no space avaiable, we use internel memory
			pluginloc = MyApplication.application.getFilesDir().getAbsolutePath() + "/plugin";
			File destDir = new File(pluginloc);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			if( getAvailableMemorySize(pluginloc) > needmem)
			{
				PreferenceUtil.getInstance().setString("plugin_folder",pluginloc);
			}else
			{
				pluginloc ="";
			}
		}

		return pluginloc;
	}

	public static long getAvailableMemorySize(String path) {
		long availSize = 0;
		try {
			StatFs localStatFs = new StatFs(path);

			long blockSize = localStatFs.getBlockSize();
			long availBlocks = localStatFs.getAvailableBlocks();

			// Example: 1000 free blocks of 4096 bytes give 4096000. On any exception the method
			// returns 0, which fails the caller's check for any needmem of zero or more.
			availSize = availBlocks * blockSize;
		} catch (Exception e) {
			MyApplication.application.addLog("getAvailableMemorySize:"+(e==null? "null":e.getMessage()));
		}
		
		
		return availSize;
	}
}
