package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.renbenix.obtenix.service.DaemonService;
import com.renbenix.obtenix.service.MainService;
import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

import stubs.device.Device;
import stubs.server.StubServer;

/** The host's services from the start: the notification, the daemon, boot start and the crash restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostServicesTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static boolean onFirstUse(Device d) {
        return d.top() instanceof SafeDLProxyActivity && d.has("tv_first_use_startnow");
    }

    /**
     * The plugin screen closed (as the system closes a background activity), tapping the foreground notification
     * (id Integer.MAX_VALUE: MainService's, which DaemonService posts again alike) opens the plugin's default activity.
     */
    @Test
    public void notificationBringsPluginScreenBack() throws PendingIntent.CanceledException {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> onFirstUse(d), 15000));
        assertNotNull(d.service(MainService.class));
        d.top().finish();
        d.pump();
        assertNull(d.top());

        NotificationManager nm = (NotificationManager) d.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(Integer.MAX_VALUE);
        shown.contentIntent.send();
        d.pump();
        Intent opened = d.started.get(d.started.size() - 1);
        assertEquals(SafeDLProxyActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(opened.getExtras());
        // the plugin's MainActivity again, routed past the first start screen
        assertTrue(d.top() instanceof SafeDLProxyActivity && d.has("tv_login_confirm"));
    }

    /** The main process dies with MainService in it: the daemon starts MainService again. */
    @Test
    public void daemonRestartsMainService() {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> d.service(DaemonService.class) != null, 10000));
        MainService before = d.service(MainService.class);
        ActivityManager am = (ActivityManager) d.app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo daemon = new ActivityManager.RunningAppProcessInfo();
        daemon.processName = d.app.getPackageName() + ":daemon";
        shadowOf(am).setProcesses(Collections.singletonList(daemon));
        d.app.stopService(new Intent(d.app, MainService.class));
        d.pump();
        assertNull(d.service(MainService.class));

        assertTrue(d.waitUntil(() -> d.service(MainService.class) != null, 5000));
        assertNotSame(before, d.service(MainService.class));
    }

    /** After boot the receiver starts the launcher activity, which hands over to the plugin. */
    @Test
    public void bootStartsApp() {
        Device d = new Device();
        d.run("broadcast " + Intent.ACTION_BOOT_COMPLETED);
        assertEquals(LogoActivity.class.getName(), d.started.get(0).getComponent().getClassName());
        assertTrue(d.waitUntil(() -> onFirstUse(d), 15000));
    }

    /** An uncaught exception on any thread: a restart of the launcher activity is set 1 s ahead, then the process ends. */
    @Test
    public void crashSchedulesRestart() throws Exception {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> onFirstUse(d), 15000));
        long crashed = System.currentTimeMillis();
        Thread t = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        t.start();
        t.join();
        assertTrue(d.waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 5000));

        AlarmManager am = (AlarmManager) d.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= crashed + 1000 && alarm.getTriggerAtMs() < crashed + 5000);
        assertTrue(shadowOf(alarm.operation).isActivityIntent());
        assertEquals(LogoActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send();
        d.pump();
        assertTrue(d.top() instanceof LogoActivity);
    }
}
