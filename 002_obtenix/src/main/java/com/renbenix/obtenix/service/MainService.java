package com.renbenix.obtenix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.renbenix.util.ServiceUtil;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;
import com.yyzzt.phone.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs in the main process and mirrors DaemonService. It restarts the ":daemon" process when it is
 * gone, and relaunches the UI when no activity has been open for a while.
 */
public class MainService extends Service {

    private String TAG = "renbenix";
    private String Service_Name = "com.renbenix.obtenix.home:daemon";
    private Timer timer = null;
    private final static int APP_STOPED = 0;
    private final static int APP_STARTED = 1;
    private int appStatus = APP_STOPED;
    private SharedPreferences sharedPreference;
    private int noactivitycount = 0;
    @Override
    public void onTrimMemory(int level) {
        Log.i(TAG, "MainService:onTrimMemory");
        restartDaemonIfStopped();
    }

    private void restartDaemonIfStopped() {

        boolean isRun = ServiceUtil.isProessRunning(MainService.this, Service_Name);

        if (!isRun) {
            Log.i(TAG, "MainService:重新启动 DaemonService");
            Intent startService = new Intent(getBaseContext(),
                    DaemonService.class);
            getBaseContext().startService(startService);
        }

    }

    @Override
    public void onCreate() {
        Log.i(TAG, "MainService:重新启动");
        Log.i(TAG, "MainService:" + android.os.Process.myPid());
        MyApplication.application
                .addLog("MainService start:" + MyApplication.application.activityList.toString());
        // The daemon process name is the package name plus ":daemon", whatever the package is.
        Service_Name = getPackageName() + ":daemon";
        init();
        timer = new Timer();
        // Both services poll on the same 2000 ms period, so either process is brought back within
        // about 2 s of the other dying.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.i(TAG, "MainService:check:" + Service_Name);
                restartDaemonIfStopped();
                // Any open activity resets the counter. With none open, the counter goes 0, 1, 2,
                // 3 on successive ticks and the fourth tick starts the UI, about 8 s after the
                // list emptied.
                if (MyApplication.application.getActivityList().size() > 0) {
                    noactivitycount = 0;
                } else {
                    if(noactivitycount>2){
                        // Only the ".home" package or the "startfg" property relaunches the UI;
                        // the counter is reset either way, so the check repeats every four ticks.
                        if(getPackageName().endsWith(".home") || MyApplication.application.hasProperty("startfg")) {
                            SubstituteStart.start(MainService.this);
                        }
                        noactivitycount = 0;
                    }else{
                        noactivitycount++;
                    }
                }

            }
        }, 2000, 2000);
        // Called after the watchdog timer is scheduled.
        MyApplication.application.start();
    }
    private void init(){
        // Notification id Integer.MAX_VALUE is shared with DaemonService; older platforms get a
        // bare notification with id 1.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(getApplicationContext(), SafeDLProxyActivity.class);
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification notification = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle("")
                    .setContentText(getResources().getString(R.string.app_name))
                    .setContentIntent(pi)
                    .setSmallIcon(MyApplication.application.getApplicationInfo().icon)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true).getNotification();
            startForeground(Integer.MAX_VALUE, notification);
        } else {
            Notification notification = new Notification();
            startForeground(1, notification);

        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
