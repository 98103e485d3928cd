/*
 * Answers a remote request for logs by uploading the host's log and then publishing a device
 * report to a topic. The report carries model, SDK level, OS release, app version code and plugin
 * version, and requests closer than three seconds apart are dropped.
 */
package com.obtenix.qmsdk.notification.impl;

import static com.renbenix.plugincommon.HostInterfaceManager.getHostApplicationItf;

import android.content.pm.PackageManager;
import android.os.Build;

import com.renbenix.common.c2c.ReportLogNotification;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.net.C2CMessageUtil;

public class UploadLogNotificationProc implements NotificationProcessItf {
    /**
     * Static, so every instance shares one throttle; it starts at 0, so the first request passes.
     */
    private static long tick = 0;

    @Override
    public void process(String noti) {
        long cur = System.currentTimeMillis();
        // Example: tick 10000 and cur 12500 give 2500, under 3000, so the request is only logged
        // and tick stays 10000.
        if ((cur - tick) < 3000L) {
            getHostApplicationItf().addlog("upload log too fast!");
        } else {
            tick = cur;
            getHostApplicationItf().uploadLog();

            ReportLogNotification report_log_notification = new ReportLogNotification();
            report_log_notification.setNotify_type(3001);
            report_log_notification.setPhone_type(Build.MODEL);
            report_log_notification.setSdk_ver("" + Build.VERSION.SDK_INT);
            report_log_notification.setSystem_ver(Build.VERSION.RELEASE);

            // If the package lookup fails, the version stays unset and the report is still sent.
            try {
                report_log_notification.setVersion(App.getInst().getPackageManager().getPackageInfo(App.getInst().getPackageName(),0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }

            report_log_notification.setError("plugin version:"+App.getInst().getGlobalMap().get("plugin_verion"));
            C2CMessageUtil.sendmsgbytopic("performance_log_topic_obtenix", report_log_notification);
        }
    }
}
