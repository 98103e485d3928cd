package com.renbenix.plugin.substitute.util;

import android.graphics.Bitmap;

import com.renbenix.plugin.substitute.helper.AudioPathHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a received picture as a JPEG under the name AudioPathHelper.getLocalPath gives its URL,
 * in the album folder when toAlbum.
 */
public class PictureSaver {

    public static void save(Bitmap bitmap, String url, boolean toAlbum) {
        File file = new File(AudioPathHelper.getLocalPath(url, toAlbum));
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
