package com.renbenix.plugin.substitute.common;

import android.os.Environment;

import java.io.File;

/**
 * The storages a device may have and their free space in bytes (0 when absent). Directories end
 * with a separator, except the internal one.
 */
public class StorageUtil {

    private static final String SDCARD2 = "/mnt/sdcard2/";
    private static final String EMMC = "/mnt/emmc/";
    private static final String OTHER_EXTERNAL = "/mnt/external_sd/";

    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /** 0 unless the primary external storage is mounted. */
    public static long getExternaltStorageAvailableSpace() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return 0;
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public static String getSdcard2StorageDirectory() {
        return SDCARD2;
    }

    public static long getSdcard2StorageAvailableSpace() {
        return new File(SDCARD2).getUsableSpace();
    }

    public static String getEmmcStorageDirectory() {
        return EMMC;
    }

    public static long getEmmcStorageAvailableSpace() {
        return new File(EMMC).getUsableSpace();
    }

    public static String getOtherExternalStorageDirectory() {
        return OTHER_EXTERNAL;
    }

    public static long getOtherExternaltStorageAvailableSpace() {
        return new File(OTHER_EXTERNAL).getUsableSpace();
    }

    public static String getInternalStorageDirectory() {
        return Environment.getDataDirectory().getAbsolutePath();
    }

    public static long getInternalStorageAvailableSpace() {
        return Environment.getDataDirectory().getUsableSpace();
    }
}
