/*
 * Uploads the app's log files and the files of an ini folder to an FTP log server on a background
 * thread, and shows a toast before and after. A Handler on the main looper receives message 1
 * before the uploads and message 2 after them, so the toasts run on the UI thread while the worker
 * thread does the network I/O. Each remote file name joins the stored identity, a shortened
 * version name and the local file name.
 */
package com.renbenix.obtenix.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.renbenix.util.LocalFilePreference;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.yyzzt.phone.R;

import java.io.File;

public class UploadLogUtil {

    /**
     * The activity is used only for the toasts; if it is null, no toast is shown but the uploads
     * still run.
     */
    public static void uploadLog(final Activity activity){
        final Handler handler = new Handler(MyApplication.application.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        if(activity != null)
                            Utilities.showToast(MyApplication.application.getString(R.string.begin_uploadlog),activity);
                        break;
                    case 2:
                        if(activity != null)
                            Utilities.showToast(MyApplication.application.getString(R.string.end_uploadlog),activity);
                        break;
                }
            }
        };

        // The identity is read on the calling thread before the worker starts and is captured as a
        // final value.
        final String phoneNo = PreferenceUtil.getInstance().getIdentity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
                Ftp ftp = new Ftp();
                File logFileDir = MyApplication.application.getLogFileDir();

                String folderName= null;
                try {
                    folderName = MyApplication.application.getString(R.string.FolderName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the resource lookup fails or gives an empty string, a fixed default folder
                // name is used.
                if(folderName == null || "".equals(folderName)){
                    folderName = "renbenix";
                }
                File iniFileDir = LocalFilePreference.getIniFileDir(folderName);

                String  versionName = "";
                PackageManager manager = MyApplication.application.getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(MyApplication.application.getPackageName(), 0);
                    // Keeps the text before the last dot, so "3.2.1" becomes "3.2"; if the package
                    // is not found, versionName stays "".
                    versionName = info.versionName.substring(0,info.versionName.lastIndexOf("."));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String localFilePath;
                String desFileName;
                // The log server is a setting (R.string.LOG_FTP_SERVER).
                String ftpHost = MyApplication.application.getString(R.string.LOG_FTP_SERVER);

                File[] logFiles = logFileDir.listFiles();
                // listFiles returns null when the directory is missing or cannot be read, and then
                // this loop is skipped.
                if(logFiles != null){
                    for(File file : logFiles){
                        localFilePath = "/" + file.getName();
                        // For identity "123", version "3.2" and file "app.log", this gives
                        // "U_123_3.2_app.log".
                        desFileName = "U_" + phoneNo + "_" + versionName + "_" + file.getName();
                        ftp.ftpUpload(ftpHost, "21", "devlog","FTP_PASSWORD_PLACEHOLDER", "",logFileDir,localFilePath,desFileName);
                    }
                }

                File[] iniFiles = iniFileDir.listFiles();
                if(iniFiles != null){
                    for(File file: iniFiles){
                        localFilePath = "/" + file.getName();
                        desFileName = "U_" + phoneNo + "_" + versionName + "_" + file.getName();
                        ftp.ftpUpload(ftpHost, "21", "devlog","FTP_PASSWORD_PLACEHOLDER", "",iniFileDir,localFilePath,desFileName);
                    }
                }

                // The results of ftpUpload are not checked, so this message follows the loops
                // whatever the uploads report.
                handler.sendEmptyMessage(2);
            }
        });
        thread.start();
    }
}
