package com.renbenix.plugin.substitute.helper;

import android.os.Environment;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.io.File;

/**
 * Where a server file is kept on this device. Voice files are downloaded into download_cache
 * under their last path segment (DownLoad), so a server path maps to that file; a local file that
 * exists (a recording) comes back unchanged. Pictures saved by PictureSaver are looked up in the
 * album folder.
 */
public class AudioPathHelper {

    public static String getLocalPath(String path) {
        if (new File(path).exists()) {
            return path;
        }
        return new File(storageDir("download_cache"), path.substring(path.lastIndexOf('/') + 1)).getAbsolutePath();
    }

    public static String toLocalPath(String path) {
        return getLocalPath(path);
    }

    public static String resolvePath(String path) {
        return getLocalPath(path);
    }

    /**
     * The local copy of a received picture (PictureSaver saves it here): in the album folder when
     * inAlbum, else in download_cache; named by its server path with '/' made '_'.
     */
    public static String getLocalPath(String path, boolean inAlbum) {
        // the album is the folder <app folder>/photofile
        File dir = storageDir(inAlbum ? CommonUtils.getAppParentFileName() + "/photofile" : "download_cache");
        return new File(dir, path.replace('/', '_')).getAbsolutePath();
    }

    private static File storageDir(String name) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(Environment.getExternalStorageDirectory(), name);
        }
        return new File(HostInterfaceManager.getHostApplicationItf().getApplication().getFilesDir(), name);
    }
}
