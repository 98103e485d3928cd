package com.obtenix.qmsdk.common.util;

import com.obtenix.qmsdk.handler.ResultHandler;
import com.obtenix.qmsdk.net.Utilities;

import java.io.File;
import java.nio.file.Files;

/**
 * Uploads a file (a voice recording) to the server; the Result data is FileURLBean {url}.
 */
public class UpLoadUtil {
    public static final String UPLOAD_PATH = "/app/user/uploadfile";

    public static void uploadFile(File file, ResultHandler handler) {
        byte[] data;
        try {
            data = Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            handler.sendEmptyMessage(1000);
            return;
        }
        Utilities.uploadBytes(UPLOAD_PATH, file.getName(), data, handler);
    }
}
