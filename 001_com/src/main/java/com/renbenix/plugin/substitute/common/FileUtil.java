/*
 * Picks a storage root for a cache folder, copies single files and whole directory trees, and
 * builds the paths of an older photo folder. getCachePath asks getSavePath for the first storage
 * location with more than MIN_STORAGE free, appends the folder name and "/cache", and creates that
 * folder. Both copy methods catch every exception and report failure as false. The old-path
 * methods fall back from external storage to the application's files directory.
 */
package com.renbenix.plugin.substitute.common;

import android.os.Environment;
import android.text.TextUtils;

import com.renbenix.plugincommon.HostInterfaceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileUtil {
    /**
     * 50 * 1024 * 1024 is 52,428,800 bytes. getSavePath needs strictly more free space than this,
     * so a volume with exactly that much free is skipped.
     */
    private static final long MIN_STORAGE = 50 * 1024 * 1024;
    private static final String FOLDER_NAME = "renbenix";

    /**
     * 返回临时文件地址
     */
    public static String getCachePath() {
        // When no location has enough space, savePath is null and this method returns null.
        String savePath = getSavePath(MIN_STORAGE);
        String cachePath = null;
        if (!TextUtils.isEmpty(savePath)) {
            // No separator is added between savePath and "renbenix", so savePath must already end
            // in one.
            cachePath = savePath + FOLDER_NAME + "/cache";
            makeDir(cachePath);
        }

        return cachePath;
    }

    @SuppressWarnings("deprecation")
    private static String getSavePath(long size) {
        String savePath = null;
        // Locations are tried in a fixed order: external, sdcard2, Emmc, other external, then
        // internal. The first with enough space wins, even if a later one has more.
        if (StorageUtil.getExternaltStorageAvailableSpace() > size) {
            savePath = StorageUtil.getExternalStorageDirectory();
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            } else {
                // A path that exists as a plain file is deleted and replaced by a directory; an
                // existing directory is used as it is.
                if (!file.isDirectory()) {
                    file.delete();
                    file.mkdirs();
                }
            }
        } else if (StorageUtil.getSdcard2StorageAvailableSpace() > size) {
            savePath = StorageUtil.getSdcard2StorageDirectory();
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            } else {
                if (!file.isDirectory()) {
                    file.delete();
                    file.mkdirs();
                }
            }
        } else if (StorageUtil.getEmmcStorageAvailableSpace() > size) {
            savePath = StorageUtil.getEmmcStorageDirectory();
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            } else {
                if (!file.isDirectory()) {
                    file.delete();
                    file.mkdirs();
                }
            }
        } else if (StorageUtil.getOtherExternaltStorageAvailableSpace() > size) {
            savePath = StorageUtil.getOtherExternalStorageDirectory();
            File file = new File(savePath);
            if (!file.exists()) {
                file.mkdirs();
            } else {
                if (!file.isDirectory()) {
                    file.delete();
                    file.mkdirs();
                }
            }
        } else if (StorageUtil.getInternalStorageAvailableSpace() > size) {
            // Only the internal path gets a trailing separator added here, and it is not created;
            // the other branches use the directory string as StorageUtil returns it.
            savePath = StorageUtil.getInternalStorageDirectory() + File.separator;
        }
        return savePath;
    }

    /**
     * 创建文件夹
     */
    private static void makeDir(String path) {
        File file = new File(path);
        // An existing path is left alone even when it is a file rather than a folder.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source returns false without creating the destination. An existing
            // destination is overwritten, because FileOutputStream truncates it.
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    // The nested finally blocks close the output before the input, and both close
                    // even when a read or write throws; the exception is then caught below and
                    // turned into false.
                    try {
                        byte[] buffer = new byte[1024];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread;
                            fs.write(buffer, 0, byteread);
                        }
                        fs.flush();
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;

    }

    public static boolean copyFolder(String oldPath, String newPath) {
        try {
            (new File(newPath)).mkdirs();
            File oldFolder = new File(oldPath);
            String[] file = oldFolder.list();
            File temp = null;
            // If oldPath is not a readable directory, list() returns null and file.length throws.
            // The catch turns this into false after the destination folder has already been made.
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                // Files are copied into newPath with a 5 KB buffer, and subfolders recurse with
                // "/" joins. For example, copying "a" to "b" with a child folder "c" copies "a/c"
                // to "b/c".
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    try {
                        FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()).toString());
                        try {
                            byte[] b = new byte[1024 * 5];
                            int len;
                            while ((len = input.read(b)) != -1) {
                                output.write(b, 0, len);
                            }
                            output.flush();
                        } finally {
                            output.close();
                        }
                    } finally {
                        input.close();
                    }
                }
                if (temp.isDirectory()) {
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            // Any exception stops the walk at that point, and entries copied before it stay in
            // place.
            return false;
        }
        return true;
    }

    public static String getOldPicFilePath() {
        if (isFileExits(Environment.getExternalStorageDirectory() + "/" + CommonUtils.getAppParentFileName() + "/" + "photofile")) {
            return Environment.getExternalStorageDirectory() + "/" + CommonUtils.getAppParentFileName() + "/" + "photofile";
        } else {
            return HostInterfaceManager.getHostApplicationItf().getApplication().getFilesDir().getAbsolutePath() + "/" + CommonUtils.getAppParentFileName() + "/photofile";
        }
    }

    public static String getOldFilePath() {
        // Unlike getOldPicFilePath, this checks only that the parent folder exists, yet it still
        // returns the photofile path under it.
        if (isFileExits(Environment.getExternalStorageDirectory() + "/" + CommonUtils.getAppParentFileName())) {
            return Environment.getExternalStorageDirectory() + "/" + CommonUtils.getAppParentFileName() + "/" + "photofile";
        } else {
            return HostInterfaceManager.getHostApplicationItf().getApplication().getFilesDir().getAbsolutePath() + "/" + CommonUtils.getAppParentFileName() + "/photofile";
        }
    }

    public static boolean isFileExits(String filePath) {
        // True for directories as well as files.
        File file = new File(filePath);
        return file.exists();
    }
}
