package com.renbenix.plugin.substitute.common;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming within a second of the last one it passed on.
 */
public abstract class OnlyClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL = 1000;

    private long lastClick = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < MIN_INTERVAL) return;
        lastClick = now;
        onlyClick(v);
    }

    protected abstract void onlyClick(View v);
}
