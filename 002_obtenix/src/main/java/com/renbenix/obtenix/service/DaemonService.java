package com.renbenix.obtenix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.renbenix.util.ServiceUtil;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.yyzzt.phone.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service meant to run in its own process. Every 2 s it checks whether the main process
 * is alive and restarts MainService if it is not, unless the last known app status is APP_STOPED.
 */
public class DaemonService extends Service {

    private String TAG = "renbenix";
    private String Process_Name = "com.renbenix.obtenix.home";
    private Timer timer = null;
    private final static int APP_STOPED = 0;
    private final static int APP_STARTED = 1;
    private int failcount = 0;
    private int appStatus = APP_STOPED;
    private SharedPreferences sharedPreference;

    @Override
    public void onTrimMemory(int level) {
        Log.i(TAG, "DaemonService:onTrimMemory");
        keepMainProcess();
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "DaemonService:重新启动");
        Log.i(TAG, "DaemonService:" + android.os.Process.myPid());
        // MODE_MULTI_PROCESS makes the file be reread across processes, so a restarted daemon
        // starts from the status persisted by the other process.
        sharedPreference = getSharedPreferences("renbenix.service",
                MODE_MULTI_PROCESS);
        appStatus = sharedPreference.getInt("APPSTATUS", APP_STOPED);
        MsgReceiver msgReceiver;
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renbenix.service.action");
        // Broadcasts with this action update appStatus while the service lives; the new value is
        // not written back to the preferences.
        registerReceiver(msgReceiver, intentFilter);
        // VERSION.SDK is a string, so it is parsed; 18 matches the JELLY_BEAN_MR2 check in
        // MainService.
        if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 18){
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Intent intent = new Intent(getApplicationContext(), SafeDLProxyActivity.class);
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            Notification notification = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle("")
                    .setContentText(getResources().getString(R.string.app_name))
                    .setSmallIcon(getApplication().getApplicationInfo().icon)
                    .setContentIntent(pi)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true)
                    .getNotification();
            // Same notification id as MainService uses; the id passed to startForeground must be
            // nonzero.
            startForeground(Integer.MAX_VALUE, notification);
        }else {
            Notification notification = new Notification();

            startForeground(1, notification);

        }
        // The main process runs under the bare package name, so the default is replaced before the
        // first check fires 2 s later.
        Process_Name = getPackageName();
        timer = new Timer();
        failcount = 0;
        // Runs on the Timer thread, first after 2000 ms and then every 2000 ms, while MsgReceiver
        // writes appStatus on the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "DaemonService:check:appStatus:" + appStatus);
                keepMainProcess();
            }
        }, 2000, 2000);

    }

    /**
     * Restarts only when the main process is gone and the status is not stopped; starting
     * MainService brings that process back up.
     */
    private void keepMainProcess() {

        boolean isRun = ServiceUtil.isProessRunning(DaemonService.this, Process_Name);
        if (!isRun) {
            if (appStatus != APP_STOPED) {
                Log.i(TAG, "DaemonService:重新启动 main");
                Intent startService = new Intent(this, MainService.class);
                getApplication().startService(startService);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, which runs onCreate
        // again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as stopped.
            appStatus = intent.getIntExtra("APPSTATUS", APP_STOPED);
        }

    }

}
