// Stand-in for the phone's launcher, screen and touch: under Robolectric it launches the app's launcher
// activity, starts whatever the app starts, lets real time pass, prints the screen and taps, types and
// presses keys. Used by the device shell (Shell) and by the tests.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Device {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Every activity intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /** Intents the app started that none of its components takes (e.g. the installer's ACTION_VIEW). */
    public final List<Intent> outside = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId, toastsShown, outsideShown;
    private boolean launched;

    public Device() {
        // a phone has its shared storage mounted (Robolectric's default is "removed")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // and room on it (StatFs): 16 GB, 8 GB free
        ShadowStatFs.registerStats("/", 4 << 20, 2 << 20, 2 << 20);
        // its speaker plays whatever sound it is given (Robolectric's MediaPlayer knows no media), each a minute
        // long: a ringtone loops within a call's 60 s answer time at most once (the shadow's loop restarts can
        // hold the main looper when they come every second)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Starts the manifest's launcher activity, as the phone's launcher does. */
    public static Device launch() {
        Device d = new Device();
        Intent intent = d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName());
        if (intent == null) throw new IllegalStateException("no launcher activity in the manifest");
        d.launched = true;
        d.startActivity(intent);
        d.pump();
        return d;
    }

    /** Opens the app with a link (another app or a shortcut starts its launcher activity with this data URI). */
    public void link(String uri) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) throw new IllegalStateException("no launcher activity in the manifest");
        intent.setData(android.net.Uri.parse(uri));
        launched = true;
        startActivity(intent);
        pump();
    }

    // ---- commands (one a line, as the shell reads them) ----

    public void run(String line) {
        List<String> a = split(line);
        if (a.isEmpty()) return;
        String cmd = a.get(0);
        switch (cmd) {
            case "screen": break;
            case "tap": tap(find(arg(a, 1))); break;
            case "longtap": longTap(find(arg(a, 1))); break;
            case "type": {
                String text = line.trim().substring(cmd.length()).trim().substring(arg(a, 1).length()).trim();
                if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) text = text.substring(1, text.length() - 1);
                type(find(a.get(1)), text);
                break;
            }
            case "item": item(find(arg(a, 1)), Integer.parseInt(arg(a, 2))); break;
            case "longitem": longItem(find(arg(a, 1)), Integer.parseInt(arg(a, 2))); break;
            case "back": back(); break;
            case "wait": passTime(Long.parseLong(arg(a, 1))); return;
            case "shot": shot(arg(a, 1)); break;
            case "broadcast": {
                Intent i = new Intent(arg(a, 1));
                for (String kv : a.subList(2, a.size())) {
                    int eq = kv.indexOf('=');
                    i.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
                }
                app.sendBroadcast(i);
                break;
            }
            case "nfc": Nfc.tag(this, arg(a, 1)); break;
            case "board": Board.run(this, a); break;
            case "battery": Battery.run(this, a); break;
            case "photo": Photo.answer(this, arg(a, 1)); break;
            case "crop": Crop.save(this); break;
            case "link": link(arg(a, 1)); break;
            case "drag": drag(find(arg(a, 1)), Integer.parseInt(arg(a, 2))); break;
            case "hold": hold(find(arg(a, 1)), Long.parseLong(arg(a, 2))); break;
            case "ime": ime(find(arg(a, 1))); break;
            case "scan": Lens.scan(this, line.trim().substring(cmd.length()).trim()); break;
            default: throw new IllegalArgumentException("unknown command: " + cmd);
        }
        passTime(200);
    }

    public void tap(View v) {
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        if (!target.isClickable()) target = v;
        long t = SystemClock.uptimeMillis();
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        pump();
    }

    /** A finger on the view's middle moves dy pixels (down when positive) and lifts: pull to refresh, scroll. */
    public void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        for (int i = 1; i <= 10; i++) {
            e = MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        e = MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        pump();
    }

    /** The keyboard's action key (search, done, go ... as the field's imeOptions say) on this field. */
    public void ime(View v) {
        TextView field = (TextView) v;
        field.requestFocus();
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        pump();
    }

    /** Presses the view, lets ms of time pass and lets go (hold to record). */
    public void hold(View v, long ms) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(down);
        down.recycle();
        passTime(ms);
        t = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(up);
        up.recycle();
        pump();
    }

    public void longTap(View v) {
        View target = v;
        while (!target.isLongClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        if (!target.isLongClickable()) target = v;
        target.performLongClick();
        pump();
    }

    public void type(View v, String text) {
        v.requestFocus();
        ((TextView) v).setText(text);
        pump();
    }

    /** Row (or page) n of a list, grid, spinner or pager. */
    public void item(View v, int n) {
        if (v instanceof ViewPager) {
            ((ViewPager) v).setCurrentItem(n, false); // a jump: a smooth scroll would only move as frames are drawn
        } else if (v instanceof AbsSpinner) {
            ((AbsSpinner) v).setSelection(n);
        } else {
            AdapterView<?> list = (AdapterView<?>) v;
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            if (row == null) row = list.getAdapter().getView(n, null, list);
            list.performItemClick(row, n, list.getAdapter().getItemId(n));
        }
        pump();
    }

    /** A long press on row n of a list or grid. */
    public void longItem(View v, int n) {
        AdapterView<?> list = (AdapterView<?>) v;
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        if (row == null) row = list.getAdapter().getView(n, null, list);
        if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getAdapter().getItemId(n));
        pump();
    }

    /** Back key (down and up) to the top window. */
    public void back() {
        List<View> w = windows();
        if (w.isEmpty()) return;
        View top = w.get(w.size() - 1);
        long t = SystemClock.uptimeMillis();
        top.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        top.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        pump();
    }

    /** Lets ms of real time pass: network threads run, the main looper's clock follows. */
    public void passTime(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            long step = Math.max(1, Math.min(50, end - System.currentTimeMillis()));
            try {
                Thread.sleep(step);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            for (View root : windows()) computeScroll(root);
            pump();
            restartWhenDue();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The app ended its process after setting an alarm that opens one of its activities (a restart): when the alarm
     * is due, the phone starts that activity again. The process here lives on (its classes keep their state); its
     * screens are gone.
     */
    private void restartWhenDue() {
        ShadowAlarmManager.ScheduledAlarm restart = restartAlarm();
        if (restart == null || restart.getTriggerAtMs() > System.currentTimeMillis()) return;
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(restart.operation);
        for (ActivityController<? extends Activity> c : activities) {
            if (!c.get().isFinishing()) c.get().finish();
        }
        dropFinished();
        for (View root : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            WindowManagerGlobal.getInstance().removeView(root, true);
        }
        ShadowProcess.clearKilledProcesses();
        try {
            restart.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        pump();
    }

    /** The restart alarm the app set before it ended its process, or null. */
    private ShadowAlarmManager.ScheduledAlarm restartAlarm() {
        if (!ShadowProcess.wasKilled(Process.myPid())) return null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).isActivityIntent()) return a;
        }
        return null;
    }

    /** What each drawn frame does for a pager (nothing is drawn here): it goes on with its scroll to the page. */
    private static void computeScroll(View v) {
        if (v instanceof ViewPager) v.computeScroll();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) computeScroll(g.getChildAt(i));
        }
    }

    /** Lets time pass until the condition holds or timeoutMs has passed; returns the condition. */
    public boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) return false;
            passTime(50);
        }
        return true;
    }

    public void shot(String file) {
        List<View> w = windows();
        View base = w.isEmpty() ? null : w.get(0);
        if (base == null) throw new IllegalStateException("nothing on the screen");
        Bitmap b = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (View root : w) {
            int x = 0, y = 0;
            if (root != base && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                x = lp.x;
                y = lp.y;
                if ((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) x += (b.getWidth() - root.getWidth()) / 2;
                if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) y += (b.getHeight() - root.getHeight()) / 2;
                if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) y = b.getHeight() - root.getHeight() - lp.y;
            }
            c.save();
            c.translate(x, y);
            root.draw(c);
            c.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- what the app starts ----

    /** Runs the main looper and starts the activities and services the app asked for. */
    public void pump() {
        ShadowApplication sa = shadowOf(app);
        boolean more = true;
        while (more) {
            shadowOf(Looper.getMainLooper()).idle();
            more = false;
            Intent i;
            while ((i = sa.getNextStoppedService()) != null) {
                ServiceController<? extends Service> s = i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
                if (s != null) s.destroy();
            }
            while ((i = sa.getNextStartedService()) != null) {
                startService(i);
                more = true;
            }
            while ((i = sa.getNextStartedActivity()) != null) {
                startActivity(i);
                more = true;
            }
            more |= dropFinished();
        }
        runningTask();
        endThreadsWithApp();
    }

    /**
     * The app's threads end with its process: one that fails after its app is gone (while the next test sets up its
     * app, or runs) prints its error and ends, as in a process of its own, instead of reaching the next app's crash
     * handler (which would restart that app). Threads not yet bound to an app are bound to this one.
     */
    private void endThreadsWithApp() {
        Thread[] threads = new Thread[Thread.activeCount() * 2 + 8];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            Thread t = threads[i];
            if (t.getUncaughtExceptionHandler() != t.getThreadGroup()) continue;
            t.setUncaughtExceptionHandler((thread, e) -> {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                if (RuntimeEnvironment.application == app && handler != null) {
                    handler.uncaughtException(thread, e);
                } else {
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    e.printStackTrace();
                }
            });
        }
    }

    /** The system's running task as the app reads it (getRunningTasks): its top activity, the one in front. */
    private void runningTask() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            task.baseActivity = activities.get(0).get().getComponentName();
            task.numActivities = activities.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void startService(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
            if (ri == null) {
                outside.add(intent);
                return;
            }
            cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        ServiceController<? extends Service> s = services.get(cn.getClassName());
        if (s == null) {
            s = Robolectric.buildService(load(cn.getClassName(), Service.class), intent).create();
            services.put(cn.getClassName(), s);
        }
        s.withIntent(intent).startCommand(0, ++startId);
    }

    private void startActivity(Intent intent) {
        started.add(intent);
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !ri.activityInfo.packageName.equals(app.getPackageName())) {
                outside.add(intent);
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        String name = cn.getClassName();
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(new ComponentName(app.getPackageName(), name), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: started as a standard activity
        }
        ActivityController<? extends Activity> top = topController();
        // singleTask / singleTop / CLEAR_TOP: the running instance gets the intent
        boolean reuse = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean reuseTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        for (int k = activities.size() - 1; k >= 0; k--) {
            ActivityController<? extends Activity> c = activities.get(k);
            if (!c.get().getClass().getName().equals(name) || c.get().isFinishing()) continue;
            if (reuse || (reuseTop && c == top)) {
                for (int j = activities.size() - 1; j > k; j--) activities.get(j).get().finish();
                dropFinished();
                c.newIntent(intent);
                return;
            }
            break;
        }
        if (top != null) top.pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(load(name, Activity.class), intent);
        activities.add(c);
        c.setup();
        if (top != null) top.stop();
    }

    /** Destroys finished activities; the new top comes forward. */
    private boolean dropFinished() {
        ActivityController<? extends Activity> top = topController();
        boolean dropped = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            if (c.get().isFinishing()) {
                activities.remove(c);
                c.close();
                dropped = true;
            }
        }
        ActivityController<? extends Activity> now = topController();
        if (now != null && now != top) now.restart().resume().visible();
        return dropped;
    }

    private <T> Class<? extends T> load(String name, Class<T> type) {
        try {
            return Class.forName(name, true, getClass().getClassLoader()).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the app started a class that is not built: " + name, e);
        }
    }

    // ---- what is on the screen ----

    private ActivityController<? extends Activity> topController() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public Activity top() {
        ActivityController<? extends Activity> c = topController();
        return c == null ? null : c.get();
    }

    public <T> T service(Class<T> cls) {
        ServiceController<? extends Service> s = services.get(cls.getName());
        return s == null ? null : cls.cast(s.get());
    }

    /** The app has no activity left or killed its process, and set no restart. */
    public boolean exited() {
        return launched && (activities.isEmpty() || ShadowProcess.wasKilled(Process.myPid())) && restartAlarm() == null;
    }

    /** Visible windows, bottom first: the top activity's, then dialogs and popups. */
    public List<View> windows() {
        List<View> decors = new ArrayList<>();
        for (ActivityController<? extends Activity> c : activities) decors.add(c.get().getWindow().peekDecorView());
        List<View> out = new ArrayList<>();
        Activity top = top();
        if (top != null && top.getWindow().peekDecorView() != null) out.add(top.getWindow().peekDecorView());
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!decors.contains(root) && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) out.add(root);
        }
        return out;
    }

    /**
     * The view with this id name, or ("text" in quotes) this text, top window first. A path "A/B#2/C" finds each
     * step inside the view of the step before; "ID#N" is row N of that list or grid, scrolled into view.
     */
    public View find(String what) {
        if (!what.startsWith("\"") && (what.contains("/") || what.contains("#"))) {
            View at = null;
            for (String step : what.split("/")) {
                int hash = step.lastIndexOf('#');
                String id = hash > 0 ? step.substring(0, hash) : step;
                View v = at == null ? find(id) : findId(at, id);
                if (v == null) throw new IllegalArgumentException("not on the screen: " + what);
                at = hash > 0 ? row((AdapterView<?>) v, Integer.parseInt(step.substring(hash + 1))) : v;
            }
            return at;
        }
        boolean byText = what.length() >= 2 && what.startsWith("\"") && what.endsWith("\"");
        String key = byText ? what.substring(1, what.length() - 1) : what;
        List<View> w = windows();
        for (int k = w.size() - 1; k >= 0; k--) {
            View v = byText ? findText(w.get(k), key, true) : findId(w.get(k), key);
            if (v == null && byText) v = findText(w.get(k), key, false);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("not on the screen: " + what);
    }

    /** Row n of a list or grid, scrolled into view when it is not. */
    private View row(AdapterView<?> list, int n) {
        if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
            list.setSelection(n);
            passTime(50);
        }
        View row = list.getChildAt(n - list.getFirstVisiblePosition());
        if (row == null) throw new IllegalArgumentException("no row " + n + " in " + idName(list));
        return row;
    }

    /** Whether find(what) finds a view. */
    public boolean has(String what) {
        try {
            find(what);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Child i lies under a later clickable sibling of at least its size (a screen stacked on it), or is a pager's
     * page scrolled out of view.
     */
    private static boolean covered(ViewGroup g, int i) {
        View c = g.getChildAt(i);
        if (g instanceof ViewPager && c.getWidth() > 0 && g.getParent() instanceof View) {
            // a page is on the screen while some of it lies within the pager's parent (neighbours may show beside it)
            int left = g.getLeft() + c.getLeft() - g.getScrollX(), right = left + c.getWidth();
            if (right <= 0 || left >= ((View) g.getParent()).getWidth()) return true;
        }
        for (int j = i + 1; j < g.getChildCount(); j++) {
            View s = g.getChildAt(j);
            if (s.getVisibility() == View.VISIBLE && s.isClickable() && s.getWidth() > 0
                    && s.getLeft() <= c.getLeft() && s.getTop() <= c.getTop()
                    && s.getRight() >= c.getRight() && s.getBottom() >= c.getBottom()) return true;
        }
        return false;
    }

    private View findId(View v, String name) {
        if (!v.isShown()) return null;
        if (name.equals(idName(v))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) { // the child drawn last (on top) first
                if (covered(g, i)) continue;
                View f = findId(g.getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    private View findText(View v, String text, boolean exact) {
        if (!v.isShown()) return null;
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText());
            if (exact ? t.equals(text) : t.contains(text)) return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) { // the child drawn last (on top) first
                if (covered(g, i)) continue;
                View f = findText(g.getChildAt(i), text, exact);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The screen as text: top activity, its window, dialogs and popups, new toasts and outside starts. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("activity: ").append(top == null ? "(none)" : top.getClass().getName());
        if (top != null && (top.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || top.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)) sb.append(" (landscape)");
        sb.append('\n');
        for (View root : windows()) {
            String kind = top != null && root == top.getWindow().peekDecorView() ? top.getClass().getSimpleName()
                    : root.getClass().getSimpleName().equals("DecorView") ? "dialog" : "popup";
            sb.append("window: ").append(kind).append('\n');
            describe(root, 1, sb);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast t = toasts.get(toastsShown);
            sb.append("toast: ");
            if (t.getView() != null) {
                sb.append('\n');
                describe(t.getView(), 1, sb);
            } else {
                sb.append('"').append((String) ReflectionHelpers.getField(Shadow.extract(t), "text")).append("\"\n");
            }
        }
        for (; outsideShown < outside.size(); outsideShown++) {
            sb.append("started outside the app: ").append(outside.get(outsideShown).toString()).append('\n');
        }
        if (Board.led() != null) sb.append("board LED: ").append(Board.led() ? "on" : "off").append('\n');
        if (exited()) sb.append("the app exited\n");
        return sb.toString();
    }

    private void describe(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        String line = line(v);
        if (line != null) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(line).append('\n');
            depth++;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (covered(g, i)) continue;
                if (v instanceof AdapterView) {
                    for (int d = 0; d < depth; d++) sb.append("  ");
                    sb.append("row ").append(((AdapterView<?>) v).getFirstVisiblePosition() + i).append('\n');
                    describe(g.getChildAt(i), depth + 1, sb);
                } else {
                    describe(g.getChildAt(i), depth, sb);
                }
            }
        }
    }

    /** One view: id name, class, text/hint, state; null for a plain container. */
    private String line(View v) {
        StringBuilder s = new StringBuilder();
        String id = idName(v);
        String text = null;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.getText().length() > 0) text = '"' + tv.getText().toString() + '"';
            else if (tv.getHint() != null && tv.getHint().length() > 0) text = "hint \"" + tv.getHint() + '"';
        }
        boolean shown = id != null || text != null || v.isClickable() || v instanceof ImageView
                || v instanceof ProgressBar || v instanceof AdapterView || v instanceof ViewPager;
        if (!shown) return null;
        if (id != null) s.append(id).append(' ');
        s.append(v.getClass().getSimpleName());
        if (text != null) s.append(' ').append(text);
        if (v instanceof ImageView) {
            Drawable d = ((ImageView) v).getDrawable();
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                s.append(String.format(" image %dx%d #%06x", b.getWidth(), b.getHeight(),
                        b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff));
            } else if (d != null) {
                s.append(" image ").append(d.getClass().getSimpleName());
            }
        }
        if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
            s.append(" progress ").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
        }
        if (v instanceof ViewPager) s.append(" page ").append(((ViewPager) v).getCurrentItem());
        if (v instanceof WebView && ((WebView) v).getUrl() != null) {
            s.append(" ").append(((WebView) v).getUrl());
            if (((WebView) v).getTitle() != null) s.append(" \"").append(((WebView) v).getTitle()).append('"');
        }
        if (v instanceof Checkable && ((Checkable) v).isChecked()) s.append(" checked");
        if (!v.isEnabled()) s.append(" disabled");
        if (v.isSelected()) s.append(" selected");
        if (v.isFocused()) s.append(" focused");
        return s.toString();
    }

    private static String arg(List<String> a, int i) {
        if (i >= a.size()) throw new IllegalArgumentException("missing argument " + i);
        return a.get(i);
    }

    /** Words; "quoted text" stays one word with its quotes. */
    private static List<String> split(String line) {
        List<String> out = new ArrayList<>();
        int i = 0, n = line.length();
        while (i < n) {
            while (i < n && line.charAt(i) == ' ') i++;
            if (i >= n) break;
            int j = i;
            if (line.charAt(i) == '"') {
                j = line.indexOf('"', i + 1);
                j = j < 0 ? n : j + 1;
            } else {
                while (j < n && line.charAt(j) != ' ') j++;
            }
            out.add(line.substring(i, j));
            i = j;
        }
        return out;
    }
}
