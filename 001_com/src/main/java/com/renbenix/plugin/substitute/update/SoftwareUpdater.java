/*
 * Checks the server for a newer app version, asks the user, downloads the APK with progress and
 * starts the system installer. checkUpdate reads and parses a version XML on a background thread,
 * then posts codes to uiHandler: 3 offers the update, 4 ends with nothing installed, 5 reports a
 * failure, 6 records a refusal, 1 shows progress and 2 installs. When resultHandler is given it
 * replaces the progress dialog. It then receives 0 at start, percentages, and 101 when the
 * download thread ends.
 */
package com.renbenix.plugin.substitute.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.obtenix.qmsdk.net.Utilities;
import com.renbenix.obtenix.update.ParseXmlService;
import com.yyzzt.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

@SuppressLint("HandlerLeak")
public class SoftwareUpdater {
    private Context context;
    private UpdateCallback callback;
    /**
     * Set by the progress dialog's cancel button and checked by the download thread after each
     * read.
     */
    private boolean cancelled = false;
    /**
     * While true, uiHandler drops every message.
     */
    private boolean destroyed = false;
    private Handler resultHandler;
    Dialog upgradeDialog;
    private Dialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Parsed version XML; the code reads the keys version, name, url and device_url.
     */
    HashMap<String, String> versionInfo;
    /**
     * Written by the download thread and read by uiHandler on message 1.
     */
    private int progressValue;
    /**
     * Set by the download thread to the folder holding the APK so installApk can find it.
     */
    private String downloadDir;

    public SoftwareUpdater(Context co, UpdateCallback cb, Handler rh) {
        this.context = co;
        this.callback = cb;
        this.resultHandler = rh;
    }

    public void checkUpdate() {
        new Thread() {

            @Override
            public void run() {

                // Installed versionCode of the host application, or 0 if its package is not found.
                int iVersionCode = getVersionCode(HostInterfaceManager.getHostApplicationItf().getApplication());
                StringBuffer sb = new StringBuffer();
                // The request URL is Utilities' server address followed by the VERSIONFILE string
                // resource.
                sb.append(Utilities.getIPAddress());
                sb.append(StringResolver.resolve(R.string.VERSIONFILE));
                HttpGet get = new HttpGet(sb.toString());
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    // 10-second limits on connecting and on each read.
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);

                    HttpResponse httpResponse = httpClient.execute(get);
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        InputStream is = httpResponse.getEntity().getContent();

                        ParseXmlService infoParser = new ParseXmlService();
                        try {
                            versionInfo = infoParser.parseXml(is);
                        } catch (Exception e) {
                            // A parse failure ends the check as message 4, the same as no update.
                            uiHandler.sendEmptyMessage(4);
                            return;
                        } finally {
                            closeQuietly(is);
                        }
                        if (versionInfo != null) {
                            // Example: server version 57 against installed 56 posts 3 and offers
                            // the update. A non-numeric value throws and also ends in message 4
                            // through the outer catch.
                            if (Integer.valueOf(versionInfo.get("version")) > iVersionCode)
                                uiHandler.sendEmptyMessage(3);
                            else
                                uiHandler.sendEmptyMessage(4);
                        }

                    } else {
                        uiHandler.sendEmptyMessage(4);
                    }

                } catch (Exception e) {
                    uiHandler.sendEmptyMessage(4);
                }
            }
        }.start();

    }

    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    private void showUpgradeDialog() {
    	
        // The back button stays hidden while the dialog is up; onDismiss below shows it again.
        CommonUtils.hideAppBackBtn();
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(StringResolver.resolve(R.string.sw_update));
        builder.setMessage(StringResolver.resolve(R.string.sw_update_msg));
        builder.setPositiveButton(StringResolver.resolve(R.string.sw_update_ok),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog();
                        // Both buttons stop the 60-second timer; otherwise it would dismiss the
                        // closed dialog again and post a second message 4.
                        cancelDismissTimer();
                    }
                });
        
        builder.setNegativeButton(StringResolver.resolve(R.string.sw_update_cancel),
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        uiHandler.sendEmptyMessage(6);
                        cancelDismissTimer();
                    }
                });
        upgradeDialog = builder.create();
        // Not cancelable, so only a button or the timer closes it.
        upgradeDialog.setCancelable(false);
        startDismissTimer();
        upgradeDialog.show();
        CommonUtils.hideDialogUIMenu(upgradeDialog);
        // Runs however the dialog closes, by a button or by the timer, clearing isuploading and
        // restoring the UI.
        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
		    	HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isuploading");
		        CommonUtils.showAppBackBtn();
				CommonUtils.hideBottomUIMenu();
			}
		});
    }

    private void startDismissTimer(){
        dismissHandler.sendEmptyMessageDelayed(1, 60 * 1000);
    }

    private void cancelDismissTimer(){
        dismissHandler.removeMessages(1);
    }

    private void showProgressDialog() {

        // With resultHandler present no dialog is built and progressBar stays null, so progress
        // only reaches resultHandler.
        if (resultHandler != null) {
            resultHandler.sendEmptyMessage(0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(R.string.sw_updating);
            LayoutInflater inflater = LayoutInflater.from(context);
            Resources res = HostInterfaceManager.getHostApplicationItf().getApplication().getResources();

            View view = inflater.inflate(res.getLayout(R.layout.softupdate_progress), null);
            progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
            builder.setView(view);

            builder.setNegativeButton(StringResolver.resolve(R.string.sw_update_cancel),
                    new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // cancelled stops the download loop and blocks the install; message 4
                            // ends the flow.
                            cancelled = true;
                            uiHandler.sendEmptyMessage(4);
                        }
                    });

            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        startDownloadThread();
    }

    private void startDownloadThread() {
        new UpdateDownloadThread().start();
    }

    private void installApk() {
        // Uses the folder the download thread recorded; if the file is missing nothing happens.
        File apkfile = new File(downloadDir, versionInfo.get("name"));
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent();
        // NEW_TASK lets startActivity work when context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");

        context.startActivity(i);

        // The host app exits as soon as the APK is handed to the installer.
        HostInterfaceManager.getHostApplicationItf().exit();

    }

    /**
     * Fires 60 s after the upgrade dialog appears; dismissing it also runs onDismiss, then message
     * 4 ends the flow with nothing installed.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (upgradeDialog != null) {
                    upgradeDialog.dismiss();
                    uiHandler.sendEmptyMessage(4);
                }
            }
        }
    };

    /**
     * These handlers are field initialisers, so they bind to the Looper of the thread that
     * constructs SoftwareUpdater, which needs one.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(destroyed==true) return;
            switch (msg.what) {
                case 1:
                    if (progressBar != null)
                        progressBar.setProgress(progressValue);
                    if (resultHandler != null)
                        resultHandler.sendEmptyMessage(progressValue);
                    break;
                case 2:
                    installApk();
                    break;
                case 3:
                    showUpgradeDialog();
                    break;
                // Codes 4, 5 and 6 all clear isuploading and restore the UI. Code 4 shows
                // not_need_update only when there is no callback, 5 always shows update_exception,
                // and 6 shows nothing.
                case 4:
                	HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isuploading");
                    CommonUtils.showAppBackBtn();
                    CommonUtils.hideBottomUIMenu();
                    if (callback != null) {
                        callback.onFinished();
                    } else {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.not_need_update));
                    }
                    break;
                case 5:
                	HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isuploading");
                    CommonUtils.showAppBackBtn();
                    CommonUtils.hideBottomUIMenu();
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.update_exception));
                    if (callback != null)
                        callback.onFinished();
                    break;
                case 6:
                	HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isuploading");
                    CommonUtils.showAppBackBtn();
                    CommonUtils.hideBottomUIMenu();
                    if (callback != null)
                        callback.onFinished();
                    break;

            }

        }

        ;
    };

    @SuppressLint("WorldReadableFiles")
    private class UpdateDownloadThread extends Thread {

        @Override
        public void run() {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                String sdPath;

                // External storage gets a one-level download_cache folder made with mkdir.
                // Otherwise the file goes to the app's internal files folder, opened
                // world-readable.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    sdPath = Environment.getExternalStorageDirectory() + "/download_cache";
                    File dirObj = new File(sdPath);
                    if (!dirObj.exists()) {
                        dirObj.mkdir();
                    }
                    downloadDir = sdPath;
                    // Named by the name key, which installApk uses to find the file.
                    File fileObj = new File(sdPath, versionInfo.get("name"));
                    fos = new FileOutputStream(fileObj);
                } else {
                    Context app = HostInterfaceManager.getHostApplicationItf().getApplication();
                    downloadDir = app.getFilesDir().getAbsolutePath();
                    String file = versionInfo.get("name");

                    fos = context.openFileOutput(file, Context.MODE_WORLD_READABLE);
                }

                String url;
                // Package names ending in ".home" use device_url; all others use url.
                if (HostInterfaceManager.getHostApplicationItf().getApplication().getPackageName().endsWith(".home")) {
                    url = versionInfo.get("device_url");
                } else {
                    url = versionInfo.get("url");
                }
                Log.e("sub", "url=" + url);
                HttpGet get = new HttpGet(url);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);

                HttpResponse httpResponse = httpClient.execute(get);
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    long length = httpResponse.getEntity().getContentLength();
                    is = httpResponse.getEntity().getContent();

                    byte[] buf = new byte[1024];
                    int totalReaded = 0;
                    int readed;
                    while ((readed = is.read(buf)) > 0) {
                        // The check runs after a read and before the write, so the chunk just read
                        // is dropped.
                        if (cancelled == true) {
                            break;
                        }
                        totalReaded += readed;
                        // Progress is only reported when the content length is known and positive.
                        // Example: 512 of 2048 bytes gives 25.
                        if (length > 0) {
                            progressValue = (int) (((float) totalReaded / length) * 100);
                            uiHandler.sendEmptyMessage(1);
                        }
                        fos.write(buf, 0, readed);
                    }
                    fos.close();
                    is.close();

                    // Message 2 installs only when the loop ended without cancel.
                    if (cancelled == false) {
                        uiHandler.sendEmptyMessage(2);
                    }
                } else {
                    uiHandler.sendEmptyMessage(5);
                }

            } catch (Exception e) {

                uiHandler.sendEmptyMessage(5);
            } finally {
                // Closing again here covers exceptions thrown before the explicit close calls.
                closeQuietly(fos);
                closeQuietly(is);
            }

            // Dismissed from this background thread whatever the outcome.
            if (progressDialog != null)
                progressDialog.dismiss();

            if (resultHandler != null) {
                // 101 is above any percentage, so resultHandler can tell the end from progress; it
                // is sent after success, failure and cancel alike.
                resultHandler.sendEmptyMessage(101);
            }
        }
    }
}
