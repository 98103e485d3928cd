/*
 * Checks a server version file on a background thread, compares it with the installed version
 * code, and, if the server has a newer build, asks the user, downloads the APK with progress and
 * opens the package installer. Worker threads only post message codes to mHandler on the main
 * looper, which shows the dialogs, reports to IUpdataCallBack or the optional progress Handler,
 * and starts the install. mHashMap is filled by checkUpdate and later read by the download thread
 * and installApk, so checkUpdate must run first. mSavePath and progress are written by the
 * download thread and read on the main thread.
 */
package com.renbenix.obtenix.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.Utilities;
import com.renbenix.obtenix.ui.LogoActivity;
import com.yyzzt.phone.R;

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
public class UpdateManager {
    /**
     * Message codes shared by both handlers; DOWNLOAD also serves as the token for the one-minute
     * no-action timeout in handlerForNoOperate.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int NEED_UPDATE = 3;//需要更新
    private static final int NEED_NOT_UPDATE = 4;//不需要更新
    private static final int NEED_NOT_UPDATE_EXCEPTION = 5;
    private static final int UPDATE_CANCELED = 6;

    /**
     * Parsed server data; the keys read are version, sapp_version, name, device_url, sapp_url,
     * cellphone_url and url.
     */
    HashMap<String, String> mHashMap;
    private String mSavePath;//下载保存路径
    /**
     * Percentage written by the download thread; mHandler reads the current value when it handles
     * DOWNLOAD, so the value shown may be newer than the one at posting time.
     */
    private int progress;//进度条进度
    /**
     * Polled by the download loop after each chunk is written, so a cancel takes effect after at
     * most one more 1024-byte write.
     */
    private boolean cancelUpdate = false;// 进度条取消更新
    private Context mContext;// 上下文
    private ProgressBar mProgress;//进度条

    private Dialog mDownloadDialog; //下载进度dialog
    Dialog noticeDialog;//升级通知dialog

    //更新接口回调
    private IUpdataCallBack iUpdataCallBack;
    //更新进度回调
    private Handler callbackHandler;

    /**
     * While true, mHandler drops every message, so no dialog, callback, toast, progress update or
     * install follows.
     */
    private boolean isCancel = false;

    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds this
     * object; it dismisses the notice dialog if it is still set when the one-minute timeout fires,
     * and reports the result as no update.
     */
    private Handler handlerForNoOperate = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DOWNLOAD) {
                if (noticeDialog != null) {
                    noticeDialog.dismiss();
                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                }
            }
        }
    };

    /**
     * isCancel takes the argument, but cancelUpdate is set to true whatever is passed, so any call
     * also ends a running download loop.
     */
    public void setCancel(boolean cancel) {
        isCancel = cancel;
        cancelUpdate = true;
    }

    public UpdateManager(Context context, IUpdataCallBack iUpdataCallBack) {
        this(context, iUpdataCallBack, null);
    }

    /**
     * When callback is non-null it replaces the built-in progress dialog and receives 0 at start,
     * progress values 0 to 100 as message codes, and 101 when the download thread ends.
     */
    public UpdateManager(Context context, IUpdataCallBack iUpdataCallBack, Handler callback) {
        this.mContext = context;
        this.iUpdataCallBack = iUpdataCallBack;
        this.callbackHandler = callback;
    }

    /**
     * check update
     */
    public void checkUpdate() {
        new Thread() {
            public void run() {
                // Falls back to 0 if the package lookup fails, so any positive server version then
                // counts as newer.
                int version = getVersionCode(MyApplication.application);
                // The request URL is the base address from Utilities followed by the VERSIONFILE
                // string resource.
                HttpGet get = new HttpGet(Utilities.getIPAddress() + MyApplication.application.getString(R.string.VERSIONFILE));
                try {
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // 连接时间10秒
                    HttpConnectionParams.setSoTimeout(client.getParams(), 10000); // 读取超时
                    HttpResponse response = client.execute(get);
                    if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                        InputStream inputStream = response.getEntity().getContent();
                        ParseXmlService service = new ParseXmlService();
                        try {
                            // A parse failure is reported as no update; the finally block closes
                            // the stream and shuts down the client on both paths, including the
                            // early return.
                            mHashMap = service.parseXml(inputStream);
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                            return;
                        } finally {
                            closeQuietly(inputStream);
                            client.getConnectionManager().shutdown();
                        }
                        if (null != mHashMap) {
                            // A missing or non-numeric version throws NumberFormatException, which
                            // the outer catch turns into NEED_NOT_UPDATE.
                            int serviceCode = Integer.valueOf(mHashMap.get("version"));
                            // phoneService holds only when the package name ends with ".phone" and
                            // SERVICEAPP is "true".
                            boolean phoneService = MyApplication.application.getPackageName().endsWith(".phone")
                                    && MyApplication.application.getString(R.string.SERVICEAPP).equalsIgnoreCase("true");
                            // Without SERVICEAPP, a newer server version posts NEED_UPDATE and an
                            // equal or older one posts NEED_NOT_UPDATE; with SERVICEAPP but no
                            // ".phone" suffix, NEED_NOT_UPDATE is posted either way; for
                            // phoneService nothing is posted here. Example: installed 5, server 7,
                            // SERVICEAPP false gives NEED_UPDATE.
                            if (serviceCode > version) {
                                if (!MyApplication.application.getString(R.string.SERVICEAPP).equalsIgnoreCase("true"))
                                    mHandler.sendEmptyMessage(NEED_UPDATE);
                                else if (!phoneService) {
                                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                                }
                            } else if (!phoneService) {
                                mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                            }
                            int sapp_version = Integer.valueOf(mHashMap.get("sapp_version"));
                            // For the phone service app the decision uses sapp_version instead;
                            // e.g. installed 5 and sapp_version 6 gives NEED_UPDATE, sapp_version
                            // 5 gives NEED_NOT_UPDATE.
                            if (phoneService) {
                                if (sapp_version > version) {
                                    //手机服务程序且有升级
                                    mHandler.sendEmptyMessage(NEED_UPDATE);
                                } else {
                                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                                }
                            }
                        }
                    } else {
                        client.getConnectionManager().shutdown();
                        mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                }
            }
        }.start();
    }

    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Bound to the main looper, so dialogs, toasts, progress-bar updates and startActivity run on
     * the UI thread whichever thread posts.
     */
    private Handler mHandler = new Handler(MyApplication.application.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (!isCancel) {
                switch (msg.what) {
                    case NEED_UPDATE:
                        showNoticeDialog();
                        break;
                    case NEED_NOT_UPDATE:
                        // With a callback the caller decides what follows; without one, the host's
                        // "disHandler" from the global map receives code 111 and a "no update
                        // needed" toast is shown.
                        if (iUpdataCallBack != null) {
                            iUpdataCallBack.notUpdata();
                        } else {
                            Object disHandler = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("disHandler");
                            if (disHandler != null) {
                                ((Handler) disHandler).sendEmptyMessage(111);
                            }
                            Utilities.showToast(MyApplication.application.getString(R.string.not_need_update), mContext);
                        }
                        break;
                    case DOWNLOAD:
                        if (mProgress != null) {
                            mProgress.setProgress(progress);
                        }
                        if (callbackHandler != null) {
                            callbackHandler.sendEmptyMessage(progress);
                        }
                        break;
                    // Posted by the download thread only when the stream reaches its end, not when
                    // cancelled.
                    case DOWNLOAD_FINISH:
                        installApk();
                        break;
                    case NEED_NOT_UPDATE_EXCEPTION:
                        Utilities.showToast(MyApplication.application.getString(R.string.update_exception), mContext);
                        if (iUpdataCallBack != null) {
                            iUpdataCallBack.notUpdata();
                        }
                        break;
                    // Sent when the user chooses "later" in the notice dialog; it reaches only the
                    // callback and shows no toast.
                    case UPDATE_CANCELED:
                        if (iUpdataCallBack != null) {
                            iUpdataCallBack.notUpdata();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * show prompt dialog
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(MyApplication.application.getString(R.string.sw_update));
        builder.setMessage(MyApplication.application.getString(R.string.sw_update_msg));
        // 更新
        builder.setPositiveButton(MyApplication.application.getString(R.string.sw_update_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
                // Removes the pending timeout so it cannot dismiss the dialog or report no update
                // after the user has already chosen.
                removeNoOperateMsg();
            }
        });
        // 稍后更新
        builder.setNegativeButton(MyApplication.application.getString(R.string.sw_update_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mHandler.sendEmptyMessage(UPDATE_CANCELED);
                removeNoOperateMsg();
            }
        });
        noticeDialog = builder.create();
        // 点击回退，对话框不取消 可以手动干预
        noticeDialog.setCancelable(false);
        sendNoOperateMsg();//1分钟不操作则自动消失
        noticeDialog.show();
        // Set after show; it fires on every dismissal, whether from a button or the timeout, and
        // sends code 111 to the host's "disHandler" if one is registered.
        noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Object disHandler = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("disHandler");
                if (disHandler != null) {
                    ((Handler) disHandler).sendEmptyMessage(111);
                }
            }
        });
    }

    private void sendNoOperateMsg() {
        // 1000 * 60 = 60,000 ms; removeNoOperateMsg cancels it by the same DOWNLOAD code.
        handlerForNoOperate.sendEmptyMessageDelayed(DOWNLOAD, 1000 * 60);
    }

    private void removeNoOperateMsg() {
        handlerForNoOperate.removeMessages(DOWNLOAD);
    }

    /**
     * Accepts null and swallows close errors, so it can run in finally blocks after the streams
     * may already be closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * show download dialog
     */
    private void showDownloadDialog() {
        // With a progress Handler no dialog is built, mProgress stays null, and DOWNLOAD messages
        // are only forwarded to that Handler.
        if (callbackHandler != null) {//使用进度条回调
            callbackHandler.sendEmptyMessage(0);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.sw_updating);

            // 给下载对话框增加进度条
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = inflater.inflate(MyApplication.application.getResources().getLayout(R.layout.softupdate_progress), null);
            mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
            builder.setView(v);
            // 取消更新
            builder.setNegativeButton(MyApplication.application.getString(R.string.sw_update_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 设置取消状态
                    cancelUpdate = true;
                    // A user cancel is reported as NEED_NOT_UPDATE, so the callback or the toast
                    // still fires.
                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE);
                }
            });
            mDownloadDialog = builder.create();
            mDownloadDialog.setCancelable(false);
            mDownloadDialog.show();
        }
        // 下载文件
        downloadApk();
    }

    /**
     * downloadApk
     */
    private void downloadApk() {
        new downloadApkThread().start();
    }

    /**
     * 下载文件线程
     */
    @SuppressLint("WorldReadableFiles")
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                // 判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    mSavePath = Environment.getExternalStorageDirectory() + "/download_cache";
                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, mHashMap.get("name"));
                    fos = new FileOutputStream(apkFile);
                } else {
                    mSavePath = MyApplication.application.getFilesDir().getAbsolutePath();
                    String fileName = mHashMap.get("name");
                    fos = mContext.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                }
                String url;
                // The URL key depends on the package suffix: ".home" uses device_url, ".phone"
                // uses sapp_url when SERVICEAPP is "true" and cellphone_url otherwise, and any
                // other package uses url.
                if (MyApplication.application.getPackageName().endsWith(".home")) {
                    url = mHashMap.get("device_url");
                } else if (MyApplication.application.getPackageName().endsWith(".phone")) {
                    if (MyApplication.application.getString(R.string.SERVICEAPP).equalsIgnoreCase("true"))
                        //手机服务
                        url = mHashMap.get("sapp_url");
                    else
                        //手机通用
                        url = mHashMap.get("cellphone_url");
                } else {
                    //其他用法，未知
                    url = mHashMap.get("url");
                }
                HttpGet get = new HttpGet(url);
                DefaultHttpClient client = new DefaultHttpClient();
                HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // 连接时间10秒
                HttpConnectionParams.setSoTimeout(client.getParams(), 10000); // 读取超时10秒
                HttpResponse response = client.execute(get);
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    // HttpEntity reports a negative length when the size is unknown; progress is
                    // then not posted.
                    long length = response.getEntity().getContentLength();
                    is = response.getEntity().getContent();
                    byte buf[] = new byte[1024];
                    int count = 0;
                    do {
                        int numread = is.read(buf);
                        // Zero or -1 from read ends the loop as a finished download. Example:
                        // length 2048 read in two 1024-byte chunks gives progress 50, then 100,
                        // then the third read returns -1 and DOWNLOAD_FINISH is posted.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        if (length > 0) mHandler.sendEmptyMessage(DOWNLOAD);
                        // 写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// 点击取消就停止下载.
                    fos.close();
                    is.close();
                } else {
                    mHandler.sendEmptyMessage(NEED_NOT_UPDATE_EXCEPTION);
                }
            } catch (Exception e) {
                // Any failure here, including a null mHashMap or an unreachable URL, shows the
                // exception toast and calls notUpdata.
                mHandler.sendEmptyMessage(NEED_NOT_UPDATE_EXCEPTION);
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
            }
            // 取消下载对话框显示
            if (mDownloadDialog != null) {
                // Reached after success, cancel or failure alike, so the progress dialog always
                // closes once the thread ends.
                mDownloadDialog.dismiss();
            }
            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(101);
            }
        }
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        // Rebuilds the file from mSavePath and the server-supplied name; if it does not exist,
        // nothing happens.
        File apkfile = new File(mSavePath, mHashMap.get("name"));
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent();
        // NEW_TASK lets startActivity work when mContext is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        // A file Uri with the APK MIME type opens the system package installer.
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        mContext.startActivity(i);
        // After the installer starts, the app closes either the LogoActivity that owns this
        // manager or all tracked activities through finishAll.
        if (mContext instanceof LogoActivity) {
            ((LogoActivity) mContext).finish();
        } else {
            MyApplication.application.finishAll();
        }
    }
}
