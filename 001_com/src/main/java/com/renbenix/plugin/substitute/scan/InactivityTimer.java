package com.renbenix.plugin.substitute.scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;

/**
 * Leaves a scanner screen that has been open five minutes without a decode, so the camera does
 * not stay on. Each decode starts the wait again.
 */
public class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable leave = new Runnable() {
        @Override
        public void run() {
            // only when a scanner is the screen showing
            if (activity.isFinishing()) {
                return;
            }
            FragmentSwitcher switcher = FragmentSwitcher.getInstance();
            if (switcher.currentTag != null && switcher.getFragmentByTag(switcher.currentTag) instanceof ScanResultView) {
                ((ScanResultView) switcher.getFragmentByTag(switcher.currentTag)).goBack();
            }
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(leave);
        handler.postDelayed(leave, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(leave);
    }
}
